/*
 * Calls LogUtil.CreateUniqueNumber 100 times in a tight loop, many calls falling in one
 * millisecond, and requires 100 distinct values; any repeat would shrink the set.
 */
package com.dalvivo.actibook.util;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * The analytics and the map log make the device number and the event number one after the other.
 */
public class LogUtilTest {

	@Test
	public void numbersMadeInTheSameMillisecondDiffer() {
		Set<String> numbers = new HashSet<String>();
		for (int i = 0; i < 100; i++) {
			numbers.add(LogUtil.CreateUniqueNumber());
		}
		assertEquals(100, numbers.size());
	}
}
