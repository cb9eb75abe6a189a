// Stand-in for the games sign-in client (leaderboard and achievements), which no registry here
// serves. It signs in at once, keeps the best score submitted and the achievements unlocked (the
// engine submits only while signed in), and shows them through an Intent that carries them.
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class GoogleApiClient {

	public static final String ACTION_LEADERBOARD = "stubs.games.LEADERBOARD";
	public static final String ACTION_ACHIEVEMENTS = "stubs.games.ACHIEVEMENTS";

	private boolean connected;
	private long best;
	private final ArrayList<String> unlocked = new ArrayList<>();

	public GoogleApiClient(Context context) {
	}

	/**
	 * Connects at once with no network or callbacks in this stub, unlike Play services, whose
	 * connect() finishes asynchronously and reports through connection callbacks.
	 */
	public void connect() {
		connected = true;
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public void submitScore(long score) {
		if (score > best) best = score;
	}

	public void unlock(String achievement) {
		if (!unlocked.contains(achievement)) unlocked.add(achievement);
	}

	public Intent getLeaderboardIntent() {
		return new Intent(ACTION_LEADERBOARD).putExtra("score", best);
	}

	public Intent getAchievementsIntent() {
		return new Intent(ACTION_ACHIEVEMENTS).putStringArrayListExtra("achievements", new ArrayList<>(unlocked));
	}
}
