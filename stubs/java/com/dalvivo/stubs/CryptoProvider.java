package com.dalvivo.stubs;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.security.Security;

/**
 * Stand-in for the "Crypto" security provider of old Android platforms, of which AESEncrypter asks
 * SecureRandom.getInstance("SHA1PRNG", "Crypto"). The JVM has none, so this one hands SHA1PRNG on to
 * the JDK's (provider "SUN"): seeded before use, it gives the same bytes for the same seed. The start
 * command and the tests call register(), as the platform does.
 */
public final class CryptoProvider extends Provider {

	public CryptoProvider() {
		super("Crypto", "1.0", "SHA1PRNG of provider SUN");
		putService(new Service(this, "SecureRandom", "SHA1PRNG", Sha1Prng.class.getName(), null, null) {
			@Override
			public Object newInstance(Object param) throws NoSuchAlgorithmException {
				try {
					return new Sha1Prng(SecureRandom.getInstance("SHA1PRNG", "SUN"));
				} catch (NoSuchProviderException e) {
					throw new NoSuchAlgorithmException(e);
				}
			}
		});
	}

	/**
	 * Installs the provider; does nothing when one named "Crypto" is installed already.
	 */
	public static void register() {
		Security.addProvider(new CryptoProvider());
	}

	private static final class Sha1Prng extends SecureRandomSpi {

		private final SecureRandom mRandom;

		Sha1Prng(SecureRandom random) {
			mRandom = random;
		}

		@Override
		protected void engineSetSeed(byte[] seed) {
			mRandom.setSeed(seed);
		}

		@Override
		protected void engineNextBytes(byte[] bytes) {
			mRandom.nextBytes(bytes);
		}

		@Override
		protected byte[] engineGenerateSeed(int numBytes) {
			return mRandom.generateSeed(numBytes);
		}
	}
}
