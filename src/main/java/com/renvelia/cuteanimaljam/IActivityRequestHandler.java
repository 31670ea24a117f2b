/*
 * Requests the game can pass to its host: share, rank, bbs and quit.
 */
package com.renvelia.cuteanimaljam;

public interface IActivityRequestHandler
{
	public void share();

	public void rank();

	public void bbs();

	public void quit();
}
