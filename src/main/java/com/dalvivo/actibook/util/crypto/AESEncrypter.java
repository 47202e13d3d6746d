/*
 * Builds an AES key from a seed string and keeps one shared instance that holds an encrypting
 * cipher and a decrypting cipher made from that key. Callers get the instance through getInstance,
 * then pass streams to encrypt or decrypt, which copy the data through the matching cipher in
 * 1024-byte chunks. The seed only matters on the first call that succeeds; every later call
 * returns the cached instance whatever seed it is given. Both stream methods are synchronized
 * because every call shares the same two Cipher objects.
 */
package com.dalvivo.actibook.util.crypto;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 *
 * Class which encrypts or decrypts data with the AES encryption scheme.
 *
 */
public class AESEncrypter {
    /**
     * This transformation pads with PKCS5 to 16-byte AES blocks, so encrypted output is always
     * longer than its input: 20 plain bytes become 32, and 16 plain bytes also become 32.
     */
    private static final String CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";
    /**
     * Set only after a key has been generated; while a getInstance call returns null this stays
     * null, so the next call tries again.
     */
    private static AESEncrypter instance = null;

    /**
     * Each cipher is reused for every call; closing a cipher stream finishes the cipher, which
     * puts it back in the state it had after init, ready for the next stream.
     */
    private Cipher encryptCipher;
    private Cipher decryptCipher;

    /**
     * Only sets how much is read per loop pass; it has no effect on the bytes that come out.
     */
    private static int BUFFER_SIZE = 1024;


    /**
     *
     * Constructor which generates encrypt and decrypt ciphers with a specific key.
     *
     * @param key the key with which the encrypt and decrypt ciphers are generated.
     */
    private AESEncrypter(SecretKey key) {
        // Failures here are only logged, so construction still completes and the instance is
        // cached even if a cipher is null or was never initialised.
        try {
            encryptCipher = Cipher.getInstance(CIPHER_ALGORITHM);
            decryptCipher = Cipher.getInstance(CIPHER_ALGORITHM);

            // Both ciphers get the same key, so decrypt reverses what encrypt wrote only while
            // this instance is in use.
            encryptCipher.init(Cipher.ENCRYPT_MODE, key);
            decryptCipher.init(Cipher.DECRYPT_MODE, key);
        } catch (NoSuchPaddingException e) {
            Log.w(getClass().toString(), e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Log.w(getClass().toString(), e.getMessage());
        } catch (InvalidKeyException e) {
            Log.w(getClass().toString(), e.getMessage());
        }
    }

    /**
     *
     * Method which creates a singleton with a specific key and returns it.
     *
     * @param seed the key with which the singleton is initialized.
     * @return the singleton.
     */
    public static AESEncrypter getInstance(String seed) {
        // Once an instance exists, the seed argument is never read.
        if (null != instance) {
            return instance;
        }

        //KeyGeneratorをオブジェクト作成

        SecureRandom sr = null;

        try {
            // A SHA1PRNG generator from the provider named "Crypto" is requested; if either is
            // unavailable, sr stays null and the method returns null without caching anything.
            sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }

        if (null == sr) {
            return null;
        }

        // getBytes uses the platform default charset, and the seed is applied before the key
        // generator draws any bytes from sr.
        byte[] key = seed.getBytes();
        sr.setSeed(key);

        KeyGenerator kg = null;

        try {
            kg = KeyGenerator.getInstance("AES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if(kg == null)
            return null;

        // Makes a 128-bit AES key, with its random bytes taken from sr.
        kg.init(128,sr);

        //共通鍵を生成

        SecretKey secretkey = kg.generateKey();

        instance = new AESEncrypter(secretkey);

        return instance;
    }

    /**
     *
     * Method which encrypts the data in an InputStream. These data are written to an OutputStream.
     *
     * @param is the InputStream with which the unencrypted data is read.
     * @param os the OutputStream to which the encrypted data is written.
     * @throws IOException if the data cannot be read, encrypted or written whole.
     */
    public synchronized void encrypt(InputStream is, OutputStream os) throws IOException {
        CipherOutputStream cos = null;

        try {
            // Closing the cipher stream in the finally block also closes os, so the caller's
            // output stream is closed when this method returns.
            cos = new CipherOutputStream(os,encryptCipher);

            int readByte = 0;
            byte[] buf = new byte[BUFFER_SIZE];

            // Only readByte bytes are written, so a short final read such as 300 bytes never adds
            // stale data from the buffer; flush cannot push out a partial block, which stays in
            // the cipher until close.
            while ((readByte = is.read(buf)) != -1) {
                cos.write(buf, 0, readByte);
                cos.flush();
            }
        } finally {
            if (cos != null) {
                // Closing writes the last block.
                cos.close();
            }
        }
    }

    /**
     *
     * Method which decrypts the data in an InputStream. These data are written to an OutputStream.
     *
     * @param is the InputStream with which the encrypted data is read.
     * @param os the OutputStream to which the unencrypted data is written.
     * @throws IOException if the data cannot be read, decrypted or written whole.
     */
    public synchronized void decrypt(InputStream is, OutputStream os) throws IOException {
        CipherInputStream cis = null;

        try {
            // The cipher stream wraps is, so closing it below also closes the caller's input
            // stream; os stays open and belongs to the caller.
            cis = new CipherInputStream(is, decryptCipher);

            int readByte = 0;
            byte[] buf = new byte[BUFFER_SIZE];

            while ((readByte = cis.read(buf)) != -1) {
                os.write(buf, 0, readByte);
                os.flush();
            }
        } finally {
            // An error while closing is printed rather than thrown, so it never hides an exception
            // from the copy loop.
            if (cis != null) {
                try {
                    cis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
