/*
 * Stand-in for Android's keystore, which Robolectric lacks: a JCA provider named "AndroidKeyStore"
 * with an in-memory KeyStore of secret keys and an AES KeyGenerator that stores the keys it makes
 * under the alias of its KeyGenParameterSpec. The ciphers stay the platform's.
 */
package it.quareza.stubs.host;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AndroidKeyStoreProvider extends Provider {
    public static final String NAME = "AndroidKeyStore";

    /** The keys of this device: one map per provider, so a new provider is a new device. */
    private final Map<String, SecretKey> keys = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "In-memory stand-in for Android's keystore");
        putService(new KeyService(this, "KeyStore", NAME, KeyStoreEngine.class.getName()));
        putService(new KeyService(this, "KeyGenerator", "AES", AesKeyGenerator.class.getName()));
    }

    /** Hands the provider's key map to each engine it makes. */
    private static final class KeyService extends Service {
        KeyService(Provider provider, String type, String algorithm, String className) {
            super(provider, type, algorithm, className, null, null);
        }

        @Override
        public Object newInstance(Object constructorParameter) {
            Map<String, SecretKey> keys = ((AndroidKeyStoreProvider) getProvider()).keys;
            return getType().equals("KeyStore") ? new KeyStoreEngine(keys) : new AesKeyGenerator(keys);
        }
    }

    public static final class KeyStoreEngine extends KeyStoreSpi {
        private final Map<String, SecretKey> keys;

        KeyStoreEngine(Map<String, SecretKey> keys) {
            this.keys = keys;
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return keys.get(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // Gives the time of the call, unlike Android's keystore, which gives the time the key
            // was made.
            return keys.containsKey(alias) ? new Date() : null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            keys.put(alias, (SecretKey) key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("Encoded keys are not kept");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("Certificates are not kept");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            keys.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(keys.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return keys.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return keys.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return keys.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        /**
         * Does nothing here, unlike Android's keystore, which throws UnsupportedOperationException
         * because it cannot be written to a stream.
         */
        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        /**
         * Ignores the stream, unlike Android's keystore, which throws IllegalArgumentException
         * unless the stream is null.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }

    public static final class AesKeyGenerator extends KeyGeneratorSpi {
        private final Map<String, SecretKey> keys;
        private final SecureRandom random = new SecureRandom();
        private String alias;
        /**
         * This is 256 bits when the spec names no size, unlike Android's keystore, whose AES
         * default is 128 bits.
         */
        private int keySize = 256;

        AesKeyGenerator(Map<String, SecretKey> keys) {
            this.keys = keys;
        }

        /** Reads the spec by reflection: KeyGenParameterSpec comes from Robolectric's class loader. */
        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom secureRandom) {
            try {
                alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
                int size = (Integer) params.getClass().getMethod("getKeySize").invoke(params);
                if (size > 0) {
                    keySize = size;
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Not a KeyGenParameterSpec: " + params, e);
            }
        }

        @Override
        protected void engineInit(SecureRandom secureRandom) {
            throw new IllegalStateException("A KeyGenParameterSpec naming the alias is needed");
        }

        @Override
        protected void engineInit(int keySize, SecureRandom secureRandom) {
            throw new IllegalStateException("A KeyGenParameterSpec naming the alias is needed");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            byte[] bytes = new byte[keySize / 8];
            random.nextBytes(bytes);
            // The key's bytes can be read from this key, unlike a key made in Android's keystore,
            // whose getEncoded gives null.
            SecretKey key = new SecretKeySpec(bytes, "AES");
            keys.put(alias, key);
            return key;
        }
    }
}
