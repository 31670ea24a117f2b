package com.renvelia.utils;

import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

/**
 * Actions shared by the screens.
 */
public class MyWidget {
	/**
	 * Moves the actor's position along the quadratic Bezier curve through start, control and end.
	 */
	public static class BezierMoveToAction extends TemporalAction {
		public Bezier<Vector2> bezier;
		private final Vector2 point = new Vector2();

		public BezierMoveToAction(Vector2 start, Vector2 control, Vector2 end) {
			bezier = new Bezier<Vector2>(start, control, end);
		}

		public BezierMoveToAction(Vector2 start, Vector2 control, Vector2 end, float duration) {
			this(start, control, end);
			setDuration(duration);
		}

		@Override
		protected void update(float percent) {
			bezier.valueAt(point, percent);
			target.setPosition(point.x, point.y);
		}
	}
}
