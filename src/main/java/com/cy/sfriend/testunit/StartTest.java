/*
 * Instrumentation test runner whose suite holds only the TestNetUtil cases, built with this runner
 * as its instrumentation.
 */
package com.cy.sfriend.testunit;

import android.test.InstrumentationTestRunner;
import android.test.InstrumentationTestSuite;

import junit.framework.TestSuite;

public class StartTest extends InstrumentationTestRunner {

	public TestSuite getAllTests() {
		InstrumentationTestSuite suite = new InstrumentationTestSuite(this);
		suite.addTestSuite(TestNetUtil.class);
		return suite;
	}

}
