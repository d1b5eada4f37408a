/*
 * An int that can be changed in place while stored in a map.
 */
package objc.HWCore.jni;

public class MutableInteger {
	public int value = 0;
	
	public MutableInteger() {
		this.value = 0;
	}

	public MutableInteger(int value) {
		this.value = value;
	}
}
