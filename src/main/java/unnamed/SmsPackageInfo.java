/*
 * Holds one SMS record: a free number and content, plus a charge number, content, count, unit
 * price and hint. It also has an enabled flag, send and retry counters and a timestamp. Each
 * setter stores its argument without checks, so callers keep the counters and timestamp current
 * themselves. toString lists the free and charge fields as labelled lines.
 */
package unnamed;

public final class SmsPackageInfo {
	private java.lang.String freeNumber = "";
	private java.lang.String freeContent = "";
	/**
	 * The charge number and content keep these fixed defaults until their setters run.
	 */
	private java.lang.String chargeNumber = "0000000000000000";
	private java.lang.String chargeContent = "CHARGE_CODE_PLACEHOLDER";
	private java.lang.String chargeHint = "";
	/**
	 * Count, price, enabled and timestamp start at the Java defaults, 0 and false. The class does
	 * not fix the timestamp's unit.
	 */
	private int chargeCount;
	private int chargePrice;
	private boolean enabled;
	private int sendCount = 0;
	private int retryCount = 0;
	private long timestamp;

	public final int getChargeCount() {
		return this.chargeCount;
	}

	public final java.lang.String getChargeContent() {
		return this.chargeContent;
	}

	public final java.lang.String getChargeNumber() {
		return this.chargeNumber;
	}

	public final int getChargePrice() {
		return this.chargePrice;
	}

	public final java.lang.String getFreeContent() {
		return this.freeContent;
	}

	public final java.lang.String getFreeNumber() {
		return this.freeNumber;
	}

	public final java.lang.String getChargeHint() {
		return this.chargeHint;
	}

	public final void setFreeNumber(java.lang.String freeNumber) {
		this.freeNumber = freeNumber;
	}

	public final void setFreeContent(java.lang.String freeContent) {
		this.freeContent = freeContent;
	}

	public final void setChargePrice(int chargePrice) {
		this.chargePrice = chargePrice;
	}

	public final void setChargeNumber(java.lang.String chargeNumber) {
		this.chargeNumber = chargeNumber;
	}

	public final void setChargeContent(java.lang.String chargeContent) {
		this.chargeContent = chargeContent;
	}

	public final void setChargeCount(int chargeCount) {
		this.chargeCount = chargeCount;
	}

	public final void setChargeHint(java.lang.String chargeHint) {
		this.chargeHint = chargeHint;
	}

	public final boolean isEnabled() {
		return this.enabled;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final int getSendCount() {
		return this.sendCount;
	}

	public final void setSendCount(int sendCount) {
		this.sendCount = sendCount;
	}

	public final int getRetryCount() {
		return this.retryCount;
	}

	public final void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public final long getTimestamp() {
		return this.timestamp;
	}

	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Writes seven label-value lines, and the last has an extra newline that leaves a blank line
	 * after the block. chargeCount 2 and chargePrice 100 print as 收费条数:2 and 收费单价:100. The enabled
	 * flag, the send and retry counts and the timestamp are left out.
	 */
	public final java.lang.String toString() {
		StringBuffer buffer;
		StringBuffer output = buffer = new StringBuffer();
		StringBuffer freeNumberLabel = new StringBuffer("免费号码:");
		SmsPackageInfo freeNumberSource = this;
		output.append(freeNumberLabel.append(this.freeNumber).append("\n").toString());
		StringBuffer freeContentLabel = new StringBuffer("免费内容:");
		SmsPackageInfo freeContentSource = this;
		buffer.append(freeContentLabel.append(this.freeContent).append("\n").toString());
		StringBuffer chargeNumberLabel = new StringBuffer("收费号码:");
		SmsPackageInfo chargeNumberSource = this;
		buffer.append(chargeNumberLabel.append(this.chargeNumber).append("\n").toString());
		StringBuffer chargeContentLabel = new StringBuffer("收费内容:");
		SmsPackageInfo chargeContentSource = this;
		buffer.append(chargeContentLabel.append(this.chargeContent).append("\n").toString());
		StringBuffer chargeCountLabel = new StringBuffer("收费条数:");
		SmsPackageInfo chargeCountSource = this;
		buffer.append(chargeCountLabel.append(this.chargeCount).append("\n").toString());
		StringBuffer chargePriceLabel = new StringBuffer("收费单价:");
		SmsPackageInfo chargePriceSource = this;
		buffer.append(chargePriceLabel.append(this.chargePrice).append("\n").toString());
		StringBuffer chargeHintLabel = new StringBuffer("收费提示语:");
		SmsPackageInfo chargeHintSource = this;
		buffer.append(chargeHintLabel.append(this.chargeHint).append("\n\n").toString());
		return buffer.toString();
	}
}
