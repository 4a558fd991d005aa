/*
 * An immutable reward with a type, name, amount and source; toString gives, for example, "Video
 * reward: 50 coins".
 */
package com.elbelor.sdk;

public class VPReward {
	public enum RewardType { Video }

	public final RewardType type;
	public final String name;
	public final int amount;
	public final String source;

	public VPReward(RewardType type, String name, int amount, String source) {
		this.type = type;
		this.name = name;
		this.amount = amount;
		this.source = source;
	}

	@Override
	public String toString() {
		return type + " reward: " + amount + " " + name;
	}
}
