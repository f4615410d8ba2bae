// Stand-in for the Unity engine's player: in a game, Unity sets currentActivity to the game's activity.
package com.unity3d.player;

import android.app.Activity;

/**
 * Holds only this field; the real class is a full view.
 */
public class UnityPlayer {
	public static Activity currentActivity;
}
