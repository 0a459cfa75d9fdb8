package com.b.a.a.a;

/**
 * Stand-in for the licence checker library's callback (no registry serves the library):
 * a() allows, a(int) refuses with a reason (561 = not licensed), b(int) reports an application
 * error.
 */
public interface m {
	void a();

	void a(int reason);

	void b(int errorCode);
}
