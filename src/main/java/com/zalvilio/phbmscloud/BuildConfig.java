package com.zalvilio.phbmscloud;

public final class BuildConfig {
	public static final boolean DEBUG 		= true;
}
