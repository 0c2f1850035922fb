// Stand-in for Scoreloop's Score: a result with minor result, level and mode.
package com.scoreloop.client.android.core.model;

public class Score {

	private Double result;
	private Double minorResult;
	private Integer level;
	private Integer mode;

	public Score(Double result) {
		this.result = result;
	}

	public Double getResult() {
		return result;
	}

	public void setResult(Double result) {
		this.result = result;
	}

	public Double getMinorResult() {
		return minorResult;
	}

	public void setMinorResult(Double minorResult) {
		this.minorResult = minorResult;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public Integer getMode() {
		return mode;
	}

	public void setMode(Integer mode) {
		this.mode = mode;
	}
}
