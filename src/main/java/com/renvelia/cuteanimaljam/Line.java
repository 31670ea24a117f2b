/*
 * Tracks and draws the chain of linked animals on an 896×896 board of 128-unit cells. link holds
 * the chain being built, and lines holds the pooled connector actors drawn by add. linkBuf holds a
 * finished chain; its addAll also copies the current connectors into linesBuf. clearLinkBuf
 * resolves that buffer through clearLine once the last animal's animation completes. clearLine
 * scores a chain, plays effects and a rating, resets each animal's linkCount and returns the
 * matching connectors to the pool. setIceAndUFO randomly places the UFO marker and ice overlays on
 * animals 0–47 of ScreenPlay.
 */
package com.renvelia.cuteanimaljam;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.renvelia.utils.MyActor;

public final class Line extends Group implements Disposable
{
	private ScreenPlay			screenPlay;

	public Animal				lastAnimal	= null;
	public Array<Animal>		link;
	public Array<Animal>		linkBuf;

	private Array<MyActor.SpineActor>	lines;
	private Array<MyActor.SpineActor>	linesBuf;
	private SkeletonRenderer	render		= null;

	private Pool<MyActor.SpineActor>	pool;

	public Line(SkeletonRenderer render, ScreenPlay screenPlay)
	{
		setSize(896, 896);

		this.render = render;
		this.screenPlay = screenPlay;
		lines = new Array<MyActor.SpineActor>();
		linesBuf = new Array<MyActor.SpineActor>();
		// Clearing link also drops the connector references in lines, but it does not free them;
		// clearLines must free them first. The combo sound uses the size before the add: adding
		// the 1st animal plays combo1, and the 15th wraps back to combo1 because 14 % 14 + 1 = 1.
		link = new Array<Animal>()
		{
			@Override
			public void clear()
			{
				lines.clear();
				super.clear();
			}

			@Override
			public void add(Animal value)
			{
				Line.this.screenPlay.playSound("combo" + (link.size % 14 + 1));
				super.add(value);
				value.isPlayedParticleEffect = false;
			}
		};
		// Copying lines into linesBuf lets clearLinesBuf free the connectors of a buffered chain
		// after link has moved on.
		linkBuf = new Array<Animal>()
		{
			@Override
			public void clear()
			{
				linesBuf.clear();
				super.clear();
			}

			/**
			 * add和addAll不能同时存在,否则导致combo音效重复
			 */
			@Override
			public void addAll(Array<? extends Animal> array)
			{
				linesBuf.addAll(lines);
				super.addAll(array);
			}
		};

		// The pool starts with room for 1 and keeps at most 196 (14 × 14) freed connectors.
		pool = new Pool<MyActor.SpineActor>(1, 14 * 14)
		{
			@Override
			protected MyActor.SpineActor newObject()
			{
				return new MyActor.SpineActor(Line.this.screenPlay.getTextureAtlas("play"), Line.this.screenPlay.resourcesDir + "xian", Line.this.render, true);
			}
		};
	}

	/**
	 * The connector for neighbouring cells is anchored on the edge or corner the two cells share.
	 * That is max(ax, bx) × 128 and/or max(ay, by) × 128 on each changed axis, and the cell centre
	 * (× 128 + 64) on the unchanged axis. Example: (2,3)→(3,3) gives (384, 448) with "zuoyou". The
	 * animation depends only on orientation, not direction. Equal cells still get a connector
	 * added, but it is neither positioned nor animated.
	 */
	public void add(byte ax, byte ay, byte bx, byte by)
	{
		lines.add(pool.obtain());
		lines.peek().setTouchable(Touchable.disabled);
		Line.this.addActor(lines.peek());
		if (ax == bx)
		{
			if (ay == by)
			{

			}
			else if (ay > by)
			{
				lines.peek().setPosition(bx * 128 + 64, ay * 128);
				lines.peek().animationState.setAnimation(0, "shangxia", true);
			}
			else if (ay < by)
			{
				lines.peek().setPosition(bx * 128 + 64, by * 128);
				lines.peek().animationState.setAnimation(0, "shangxia", true);
			}
		}
		else if (ax > bx)
		{
			if (ay == by)
			{
				lines.peek().setPosition(ax * 128, ay * 128 + 64);
				lines.peek().animationState.setAnimation(0, "zuoyou", true);
			}
			else if (ay > by)
			{
				lines.peek().setPosition(ax * 128, ay * 128);
				lines.peek().animationState.setAnimation(0, "you45", true);
			}
			else if (ay < by)
			{
				lines.peek().setPosition(ax * 128, by * 128);
				lines.peek().animationState.setAnimation(0, "zuo45", true);
			}
		}
		else if (ax < bx)
		{
			if (ay == by)
			{
				lines.peek().setPosition(bx * 128, ay * 128 + 64);
				lines.peek().animationState.setAnimation(0, "zuoyou", true);
			}
			else if (ay > by)
			{
				lines.peek().setPosition(bx * 128, ay * 128);
				lines.peek().animationState.setAnimation(0, "zuo45", true);
			}
			else if (ay < by)
			{
				lines.peek().setPosition(bx * 128, by * 128);
				lines.peek().animationState.setAnimation(0, "you45", true);
			}
		}
	}

	/**
	 * The guard checks lines, yet link is popped too, so the two shrink together. The sound index
	 * uses link's size before the pop.
	 */
	public void pop()
	{
		if (lines.size >= 1)
		{
			screenPlay.playSound("combo" + (link.size % 14 + 1));

			Line.this.removeActor(lines.peek());
			pool.free(lines.pop());
			link.pop();
		}
	}

	/**
	 * Polled; the buffered chain is only resolved once its last animal reports its animation as
	 * complete.
	 */
	public void clearLinkBuf()
	{
		if (linkBuf.size >= 1)
		{
			if (linkBuf.peek().isAnimationComplete)
			{
				// 引爆link中的点
				clearLine(linkBuf);
			}
		}
	}

	/**
	 * For fewer than 6 animals, combo = size − 1 (5 → 4, 1 → 0). Otherwise line = size / 6, and
	 * combo = (line+2)·5·(line−1)/2 + 4 + (line+3)·line/2 + (size%6)·(line+1), using integer
	 * division. Examples: 6 → 0+4+2+0 = 6, 8 → 10, 12 → 10+4+5+0 = 19.
	 */
	public void clearLine(final Array<Animal> buffer)
	{
		boolean good, great, excellent;
		good = great = excellent = false;
		// twice,three,four用来checkGreat
		boolean twice, three, four;
		twice = three = four = false;
		byte line; // 消掉个数除以6
		short combo = 0;
		if (buffer.size / 6 == 0)
		{
			line = 0;
			if (buffer.size % 6 >= 2)
			{
				combo += (buffer.size % 6 - 1) * 1;
			}
		}
		else
		{
			line = (byte) (buffer.size / 6);
			combo += (line + 2) * 5 * (line - 1) / 2 + 4 + (line + 2 + 1) * 1 * line / 2 + buffer.size % 6 * (line + 1) * 1;
		}

		if (buffer.size >= 2)
		{
			screenPlay.playSound("disappear");
			// In a two-animal chain, only animals without ice (iceIndex == −1) play effects;
			// longer chains play effects on every animal.
			if (buffer.size == 2)
			{
				for (int i = 0, size = buffer.size; i < size; ++i)
				{
					if (buffer.get(i).iceIndex == -1)
					{
						buffer.get(i).playParticleEffect(combo);

					}
				}
			}
			else
			{
				for (int i = 0, size = buffer.size; i < size; ++i)
				{
					buffer.get(i).playParticleEffect(combo);
				}
			}
			buffer.peek().isSetIceAndUFO = true;
		}

		// Records whether any animal reached linkCount 2, 3 or 4 before resetting each one to 0
		// and pushing that state to changeState.
		for (int i = 0, size = buffer.size; i < size; ++i)
		{
			if (!twice)
			{
				if (buffer.get(i).linkCount >= 2)
				{
					twice = true;
				}
			}
			if (!three)
			{
				if (buffer.get(i).linkCount >= 3)
				{
					three = true;
				}
			}
			if (!four)
			{
				if (buffer.get(i).linkCount >= 4)
				{
					four = true;
				}
			}

			buffer.get(i).linkCount = 0;
			buffer.get(i).changeState(buffer.get(i).linkCount);
		}

		// Ratings by size/6: 0 (under 6) gives none. 1 (6–11) gives good, or great if any
		// linkCount ≥ 3. 2 (12–17) gives good, great if ≥ 2, excellent if ≥ 4. 3 (18–23) gives
		// great, or excellent if ≥ 3. 4 or more gives excellent. Only the highest rating is shown.
		switch ((byte) (buffer.size / 6))
		{
		case 0:
			break;
		case 1:
			good = true;
			if (three)
			{
				great = true;
			}
			break;
		case 2:
			good = true;
			if (twice)
			{
				great = true;
			}
			if (four)
			{
				excellent = true;
			}
			break;
		case 3:
			great = true;
			if (three)
			{
				excellent = true;
			}
			break;
		default:
			excellent = true;
			break;
		}

		if (excellent)
		{
			screenPlay.playSound("excellent");
			// Requires this group to be on a stage whose root holds actors with these names;
			// findActor returns null otherwise.
			getStage().getRoot().findActor("excellentImage").setVisible(true);
		}
		else if (great)
		{
			screenPlay.playSound("great");
			getStage().getRoot().findActor("greatImage").setVisible(true);
		}
		else if (good)
		{
			screenPlay.playSound("good");
			getStage().getRoot().findActor("goodImage").setVisible(true);
		}
		// Reference comparison decides which connector list belongs to the buffer being cleared.
		if (buffer == link)
		{
			clearLines();
		}
		else
		{
			clearLinesBuf();
		}
		// The overridden clear then empties lines or linesBuf, which have already been freed and
		// removed above.
		buffer.clear();
	}

	public void clearLines()
	{
		for (MyActor.SpineActor line : lines)
		{
			// 不能使用对象池的clear
			pool.free(line);
			Line.this.removeActor(line);
		}
	}

	public void clearLinesBuf()
	{
		for (MyActor.SpineActor line : linesBuf)
		{
			pool.free(line);
			Line.this.removeActor(line);
		}
	}

	/**
	 * A UFO is only considered when neither the call marker nor the UFO is showing. The roll
	 * covers 0–141, but only 0–47 picks an animal, so roughly 48 in 142 calls try one. Example: a
	 * roll of 20 marks animal 20, provided it has no ice and is not about to move.
	 */
	public void setIceAndUFO()
	{
		if ((!screenPlay.callUFO.isVisible() && !screenPlay.ufo.isVisible()))
		{
			int ufoRoll = MathUtils.random(0, 141);
			if (ufoRoll <= 47)
			{
				if (screenPlay.animals[ufoRoll].iceIndex <= -1 && !screenPlay.animals[ufoRoll].isPrepareMoving())
				{
					screenPlay.callUFO.setVisible(true);
					screenPlay.callUFO.setPosition(screenPlay.animals[ufoRoll].getX(Align.center), screenPlay.animals[ufoRoll]
						.getY(Align.center), Align.center);
					screenPlay.animals[ufoRoll].hasUFO = true;
				}
			}
		}

		// Each hidden ice overlay gets its own roll over 0–235; only 0–47 selects an animal, and
		// that animal must have no ice, no UFO and not be about to move.
		for (byte i = 0, size = (byte) screenPlay.ices.length; i < size; ++i)
		{
			if (!screenPlay.ices[i].isVisible())
			{
				int iceRoll = MathUtils.random(0, 235);
				if (iceRoll <= 47)
				{
					if (screenPlay.animals[iceRoll].iceIndex <= -1 && !screenPlay.animals[iceRoll].hasUFO
						&& !screenPlay.animals[iceRoll].isPrepareMoving())
					{
						// iceIndex links the animal to this overlay; a value of −1 or below means
						// it has none.
						screenPlay.animals[iceRoll].iceIndex = i;
						screenPlay.ices[i].setVisible(true);
						screenPlay.ices[i].setPosition(screenPlay.animals[iceRoll].getX(Align.center), screenPlay.animals[iceRoll].getY(Align.center),
							Align.center);

						screenPlay.ices[i].animationState.setAnimation(0, screenPlay.ices[i].animationStateData.getSkeletonData().findAnimation(
							"kaishi"), false);

						// Resets the bones after the new animation is set, so it plays from the
						// setup pose instead of the overlay's last pose.
						screenPlay.ices[i].skeleton.setToSetupPose();
					}
				}
			}
		}
	}

	@Override
	public void dispose()
	{
		// link.clear and linkBuf.clear also empty lines and linesBuf through their overrides.
		lines.clear();
		linesBuf.clear();
		link.clear();
		linkBuf.clear();
		pool.clear();
	}
}
