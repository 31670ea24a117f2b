/*
 * Supplies a shader program for sprite drawing that paints a solid-colour silhouette from a
 * texture's blurred alpha. The vertex shader passes colour and texture coordinates through and
 * projects positions by u_projTrans. The fragment shader takes nine weighted taps along the
 * texture's diagonal and outputs the vec3 uniform color with the blurred alpha.
 */
package com.renvelia.utils;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public class MyShader {
	private String vertex = "attribute vec4 a_position;\n"
			+ "attribute vec4 a_color;\n"
			+ "attribute vec2 a_texCoord0;\n"
			+ "uniform sampler2D u_texture;\n"
			+ "uniform mat4 u_projTrans;\n"
			+ "varying vec2 vTexCoord0;\n"
			+ "varying vec4 vColor;\n"
			+ "void main()\n"
			+ "{\n"
				+ "vColor = a_color;\n"
				+ "vTexCoord0 = a_texCoord0;\n"
				+ "gl_Position = u_projTrans * a_position;\n"
			+ "}\n";

	/**
	 * Weights sum to 1 (2×0.0162 + 2×0.0541 + 2×0.1216 + 2×0.1946 + 0.2270), so a fully opaque
	 * area keeps alpha 1. Taps reach ±4×0.01 = ±0.04 in texture coordinates on both axes at once,
	 * and zero summed alpha yields fully transparent output.
	 */
	private String outline = "#ifdef GL_ES\n"
						+ "precision mediump float;\n"
						+ "#endif\n"
						+ "uniform vec3 color;\n"
						+ "uniform sampler2D u_texture;\n"
						+ "varying vec4 vColor;\n"
						+ "varying vec2 vTexCoord0;\n"
						+ "const  float blurSize=0.01;\n"
						+ "void main()\n"
						+ "{\n"
							+ "vec4 sum = vec4(0.0);\n"
							+ "vec2 tc = vTexCoord0;\n"
							+ "sum += texture2D(u_texture, vec2(tc.x - 4.0*blurSize, tc.y - 4.0*blurSize)) * 0.0162162162;\n"
							+ "sum += texture2D(u_texture, vec2(tc.x - 3.0*blurSize, tc.y - 3.0*blurSize)) * 0.0540540541;\n"
							+ "sum += texture2D(u_texture, vec2(tc.x - 2.0*blurSize, tc.y - 2.0*blurSize)) * 0.1216216216;\n"
							+ "sum += texture2D(u_texture, vec2(tc.x - 1.0*blurSize, tc.y - 1.0*blurSize)) * 0.1945945946;\n"
							+ "sum += texture2D(u_texture, vec2(tc.x, tc.y)) * 0.2270270270;\n"
							+ "sum += texture2D(u_texture, vec2(tc.x + 1.0*blurSize, tc.y + 1.0*blurSize)) * 0.1945945946;\n"
							+ "sum += texture2D(u_texture, vec2(tc.x + 2.0*blurSize, tc.y + 2.0*blurSize)) * 0.1216216216;\n"
							+ "sum += texture2D(u_texture, vec2(tc.x + 3.0*blurSize, tc.y + 3.0*blurSize)) * 0.0540540541;\n"
							+ "sum += texture2D(u_texture, vec2(tc.x + 4.0*blurSize, tc.y + 4.0*blurSize)) * 0.0162162162;\n"
							+ "if(sum.a==0.0)\n"
							+ "{\n"
								+ "gl_FragColor = vec4(0.0,0.0,0.0,0.0);\n"
							+ "}\n"
							+ "else\n"
							+ "{\n"
								+ "gl_FragColor = vec4(color, sum.a);\n"
							+ "}\n"
						+ "}\n";

	/**
	 * shaderName 目前未使用，始终返回outline着色器
	 */
	public ShaderProgram getShader(String shaderName) {
		// pedantic is a static flag, so turning it off affects every ShaderProgram; setting a
		// uniform the program lacks then no longer throws.
		ShaderProgram.pedantic = false;
		// Compiles a new program on each call, owned by the caller; the uniform color stays black
		// (all zeros) until it is set.
		return new ShaderProgram(vertex, outline);
	}
}
