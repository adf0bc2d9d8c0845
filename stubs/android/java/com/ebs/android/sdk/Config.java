// Stand-in for the EBS payment SDK (com.ebs.android.sdk, not served): its mode and hash settings.
package com.ebs.android.sdk;

public class Config {

	public enum Mode {
		ENV_LIVE
	}

	public enum Encryption {
		ALGORITHM_MD5
	}
}
