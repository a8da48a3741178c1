/*
 * Checks that ObserverList notifies only after setChanged, and once per change. It also checks
 * that a duplicate add does not notify twice and that removals and later adds take effect.
 */
package com.ixtebex.observer;

import static org.junit.Assert.*;

import org.junit.Test;

public class ObserverListTest {
	StringBuilder got = new StringBuilder();

	Observer obs(String name) {
		return (list, data) -> got.append(name).append(data);
	}

	@Test
	public void addsRemovesNotifies() {
		ObserverList l = new ObserverList();
		Observer a = obs("a"), b = obs("b"), c = obs("c"), d = obs("d"), e = obs("e");
		l.addObserver(a);
		l.addObserver(b);
		l.addObserver(c);
		l.addObserver(d);
		l.addObserver(a);
		l.removeObserver(b);
		l.notifyObservers(1);
		assertEquals("", got.toString());
		l.setChanged();
		l.notifyObservers(2);
		l.notifyObservers(3);
		assertEquals("a2c2d2", got.toString());
		l.addObserver(e);
		l.removeObserver(a);
		l.setChanged();
		l.notifyObservers(4);
		// The order e, c, d shows that e took the place b left, not a place at the end of the
		// list.
		assertEquals("a2c2d2e4c4d4", got.toString());
	}
}
