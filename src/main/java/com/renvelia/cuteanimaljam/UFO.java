/*
 * A spine actor that flies a fixed route across the board and makes each animal it passes over
 * jump and vanish; once 13 are collected, all of them burst together. fly queues one action
 * sequence: an arc left, a 1024-unit run right, an arc down, and a 1024-unit run up. It swaps
 * between the "start" and "fly" animations between these legs. While "fly" is current, act
 * hit-tests the stage 30 units above the UFO's centre and records each new Animal it finds.
 * setFlyStartPoint supplies the cell coordinates the route is computed from, so it must come
 * before fly.
 */
package com.renvelia.cuteanimaljam;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.renvelia.utils.MyActor;
import com.renvelia.utils.MyWidget;

public class UFO extends MyActor.SpineActor
{
	/**
	 * Board cell coordinates, not world units; fly multiplies them by 128.
	 */
	public float	startX;		// 起点
	public float	startY;
	/**
	 * Seconds per cell travelled; every leg's time scales from it.
	 */
	private float	duration;	// 所有动画时长的基准值
	private byte	bufferIndex;
	/**
	 * Holds at most 13 animals; bufferIndex counts how many are filled and is reset only by fly.
	 */
	private Animal[]	buffer;		// UFO经过的精灵点

	public UFO(TextureAtlas atlas, String atlasPath, SkeletonRenderer render)
	{
		super(atlas, atlasPath, render);

		setOrigin(Align.center);
		setTouchable(Touchable.disabled);

		duration = 0.1f;
		buffer = new Animal[13];
		bufferIndex = 0;
	}

	public void fly()
	{
		bufferIndex = 0;
		// Every point is computed from the position at the moment fly is called. The first arc
		// ends (startX+1)·128 to the left; adding the 1024 run gives x + (7−startX)·128, which is
		// where the second arc starts. Example: with startX = 3 the arcs take 0.4 s each, and each
		// straight run takes 0.8 s.
		addAction(Actions.sequence(new MyWidget.BezierMoveToAction(new Vector2(getX(), getY()), new Vector2(getX() - (startX + 1) * 128 / 2,
			getY() + 128), new Vector2(getX() - (startX + 1) * 128, getY()), (startX + 1) * duration), Actions
			.run(new Runnable()
			{
				@Override
				public void run()
				{
					animationState.setAnimation(0, animationState.getData().getSkeletonData().findAnimation("fly"), isLoop);
				}
			}), Actions.moveBy(1024, 0, 8 * duration), Actions.run(new Runnable()
		{
			@Override
			public void run()
			{
				animationState.setAnimation(0, animationState.getData().getSkeletonData().findAnimation("start"), isLoop);
			}
		}), new MyWidget.BezierMoveToAction(new Vector2(getX() + (7 - startX) * 128, getY()), new Vector2(getX() + (7 - startX)
			* 128 / 2, getY() - (startY + 1) * 128 / 2), new Vector2(getX(), getY() - (startY + 1) * 128),
			(7 - startX) * duration), Actions.run(new Runnable()
		{
			@Override
			public void run()
			{
				animationState.setAnimation(0, animationState.getData().getSkeletonData().findAnimation("fly"), isLoop);
			}
		}), Actions.moveBy(0, 1024, 8 * duration)));
	}

	@Override
	public void setVisible(boolean visible)
	{
		if (visible)
		{
			// Showing the UFO always restarts the "start" animation, so act records nothing until
			// fly's first runnable switches it to "fly". As a result, animals are only collected
			// on the two straight runs.
			animationState.setAnimation(0, animationState.getData().getSkeletonData().findAnimation("start"), isLoop);
		}
		super.setVisible(visible);
	}

	public void setFlyStartPoint(int x, int y)
	{
		startX = x;
		startY = y;
	}

	@Override
	public void act(float delta)
	{
		super.act(delta);

		// 检测UFO经过的点并缓存
		if (isVisible())
		{
			// Requires the stage to be present and track 0 to have a current entry.
			if (animationState.getCurrent(0).getAnimation().getName().equals("fly"))
			{
				Actor actor = getStage().hit(getX(Align.center), getY() + 30, true);
				if (actor != null)
				{
					// 只检测Animal的点
					if (actor.getClass() == Animal.class)
					{
						// Once the buffer is full, every further hit is ignored until fly resets
						// the index.
						if (bufferIndex < buffer.length)
						{
							// 重复不添加
							if (bufferIndex >= 7)
							{
								for (int i = 0; i < bufferIndex; ++i)
								{
									if (actor == buffer[i])
									{
										return;
									}
								}
							}
							else if (bufferIndex > 0)
							{
								if (actor == buffer[bufferIndex - 1])
								{
									return;
								}
							}

							// 上方的Animal放到当前Animal的层级
							Actor higher = getStage().hit(actor.getX(Align.center), actor.getY(Align.center) + 128, true);
							if (higher != null)
							{
								if (higher.getClass() == Animal.class)
								{
									if (actor.getZIndex() < higher.getZIndex())
									{
										higher.setZIndex(actor.getZIndex());
									}
								}
							}

							// The jump lasts 0.2 s: a 0.05 s squash, a 0.05 s stretch, a 30-unit
							// rise, then a 60-unit rise while fading out. restore then hides the
							// animal, resets its alpha, moves it back down 90 units and returns
							// its scale to 1. New actions are built for each hit because one
							// action instance can only run on one actor.
							float phaseDuration = 0.05f;
							float rise = 30;
							float drop = rise * 2;
							// 先缩小跳起蓄力，跳起然后从高处消失从低处恢复原状
							ScaleToAction squash = Actions.scaleTo(0.8f, 1.2f, phaseDuration);
							ScaleToAction stretch = Actions.scaleTo(1.2f, 0.8f, phaseDuration);
							ParallelAction intoAir = Actions.parallel(Actions.moveBy(0, rise, phaseDuration));
							ParallelAction disappear = Actions.parallel(Actions.moveBy(0, drop, phaseDuration), Actions.fadeOut(phaseDuration));
							SequenceAction restore = Actions.sequence(Actions.visible(false), Actions.alpha(1), Actions.moveBy(0, -(rise + drop)),
								Actions.scaleTo(1, 1));

							// 存缓存
							buffer[bufferIndex++] = (Animal) actor;
							System.out.println("UFO.act()AAAAAAAAAAAAAAAAA");
							// Only the 13th animal's sequence carries the finishing runnable, so
							// the burst waits until its jump is done.
							if (bufferIndex == buffer.length)
							{
								actor.addAction(Actions.sequence(squash, stretch, intoAir, disappear, restore, Actions.run(new Runnable()
								{
									@Override
									public void run()
									{
										setVisible(false);

										// 缓存满后全部爆炸
										for (Animal animal : buffer)
										{
											// Each animal's linkCount is set to 1 only around the
											// effect call and its effect flag is cleared first, so
											// every collected animal plays once with combo 22 and
											// is left at linkCount 0.
											animal.isPlayedParticleEffect = false;
											animal.linkCount = 1;
											animal.playParticleEffect((short) 22);
											animal.linkCount = 0;
											((ScreenPlay) getStage()).playSound("disappear", 0.4f);
										}
									}
								})));
							}
							else
							{
								actor.addAction(Actions.sequence(squash, stretch, intoAir, disappear, restore));
							}
						}
					}
				}
			}
		}
	}
}
