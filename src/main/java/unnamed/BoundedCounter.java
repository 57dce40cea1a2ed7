/*
 * Holds an int that the clamping methods keep in [min, max - 1], with max forced above min.
 * setValue and add clamp, increment and decrement wrap around, and the Past and To step variants
 * stop at an edge and return true there. randomize draws from the same range.
 */
package unnamed;

// Integer counter kept between a minimum and a maximum
public final class BoundedCounter {
	private int max;
	private int min;
	private int value;
	private java.util.Random random = null;

	/**
	 * A max not above min becomes min + 1, so (0, 0, 0) gives the range [0, 1). The start value is
	 * stored without clamping.
	 */
	public BoundedCounter(int min, int max, int value) {
		if (max <= min) {
			this.max = min + 1;
		} else {
			this.max = max;
		}

		this.value = value;
		this.min = min;
		this.random = new java.util.Random();
	}

	/**
	 * A max at or below min becomes min + 1 and leaves the value as it is. Otherwise a value
	 * strictly above the new max is set to max - 1.
	 */
	public final void setMax(int max) {
		if (max <= this.min) {
			this.max = this.min + 1;
		} else {
			this.max = max;
			if (this.value > this.max) {
				this.value = this.max - 1;
			}
		}
	}

	public final void setMin(int min) {
		this.min = min;
	}

	/**
	 * With min 0 and max 10, 15 becomes 9 and -3 becomes 0.
	 */
	public final void setValue(int value) {
		if (value >= this.max) {
			this.value = this.max - 1;
		} else if (value < this.min) {
			this.value = this.min;
		} else {
			this.value = value;
		}
	}

	public final void add(int amount) {
		this.value = this.value + amount;
		if (this.value >= this.max) {
			this.value = this.max - 1;
		} else if (this.value < this.min) {
			this.value = this.min;
		}
	}

	/**
	 * With min 0 and max 3, a value of 2 steps to 3, equals max and restarts at 0. decrement wraps
	 * the same way, from min down to max - 1.
	 */
	public final void increment() {
		if (this.value < this.max) {
			++this.value;
			if (this.value == this.max) {
				this.value = this.min;
			}
		}
	}

	public final int decrement() {
		if (this.value >= this.min) {
			--this.value;
			if (this.value == this.min - 1) {
				this.setValue(this.max - 1);
			}
		}
		return this.value;
	}

	/**
	 * PastMin and PastMax leave the value one step outside the range, at min - 1 or max. ToMin and
	 * ToMax hold it at min or max - 1.
	 */
	public final boolean decrementPastMin() {
		if (this.value >= this.min) {
			--this.value;
			if (this.value <= this.min - 1) {
				this.value = this.min - 1;
				return true;
			}
		}
		return false;
	}

	public final boolean incrementPastMax() {
		if (this.value < this.max) {
			++this.value;
			if (this.value >= this.max) {
				this.value = this.max;
				return true;
			}
		}
		return false;
	}

	public final boolean decrementToMin() {
		if (this.value >= this.min) {
			--this.value;
			if (this.value <= this.min - 1) {
				this.value = this.min;
				return true;
			}
		}
		return false;
	}

	public final boolean incrementToMax() {
		if (this.value < this.max) {
			++this.value;
			if (this.value >= this.max) {
				this.setValue(this.max - 1);
				return true;
			}
		}
		return false;
	}

	public final int getValue() {
		return this.value;
	}

	public final int getMax() {
		return this.max;
	}

	public final int getMin() {
		return this.min;
	}

	/**
	 * With min 5 and max 8 the remainder is 0 to 2, giving 5 to 7. This needs max > min, which a
	 * call to setMin can undo.
	 */
	public final int randomize() {
		// unsigned shift keeps the random number non-negative
		this.value = (this.random.nextInt() >>> 1) % (this.max - this.min) + this.min;
		return this.value;
	}

	public final boolean isOneBelowMax() {
		if (this.value == this.max - 1) {
			return true;
		}
		return false;
	}

	public final boolean isAtMax() {
		if (this.value == this.max) {
			return true;
		}
		return false;
	}

	public final void printState() {
		System.out.println("最大值:" + this.max);
		System.out.println("最小值:" + this.min);
		System.out.println("当前值:" + this.value);
	}
}
