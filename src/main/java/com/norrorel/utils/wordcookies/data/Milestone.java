/*
 * Pairs a threshold with the reward that claimReward returns once a total reaches it.
 */
package com.norrorel.utils.wordcookies.data;

public final class Milestone {
	
	public Milestone(int threshold, int reward) {
		this.threshold = threshold;
		this.reward = reward;
	}
	
	public int threshold;
	public int reward;
}
