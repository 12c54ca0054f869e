package cn.com.drararel.util;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {
    /**
     * DES算法，解密
     *
     * @param key  String密钥
     * @param data 待解密的Base64字符串
     * @return 解密后的String数据，失败时返回空字符串
     */
    public static String decrypt(String key, String data) {
        byte[] datasource = null;
        try {
            // DES uses the key's first 8 bytes (as Android's provider does with a longer key; the JDK's refuses one).
            SecretKeySpec deskey = new SecretKeySpec(key.getBytes(), 0, 8, "DES");// 生成密钥
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");// 实例化负责加密/解密的Cipher工具类
            cipher.init(Cipher.DECRYPT_MODE, deskey);             // 初始化为解密模式
            datasource = cipher.doFinal(Base64Codec.decode(data));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return (datasource == null || datasource.length == 0) ? "" : new String(datasource);
    }

    /**
     * 加密
     *
     * @param key  String密钥
     * @param data 待加密内容
     * @return 加密后的Base64字符串
     * @throws Exception
     */
    public static String encrypt(String key, String data) throws Exception {
        byte[] datasource = null;
        try {
            // DES uses the key's first 8 bytes (as Android's provider does with a longer key; the JDK's refuses one).
            SecretKeySpec deskey = new SecretKeySpec(key.getBytes(), 0, 8, "DES");// 生成密钥
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");// 实例化负责加密/解密的Cipher工具类
            cipher.init(Cipher.ENCRYPT_MODE, deskey);             // 初始化为加密模式
            datasource = cipher.doFinal(data.getBytes());
        } catch (Exception e) {
            LogUtils.logException(e);
            throw e;
        }
        return new String(Base64Codec.encode(datasource));
    }

    /**
     * 以种子字符串生成DES密钥
     * @param initKey
     * @return
     */
    @SuppressWarnings("unused")
    private static byte[] deriveKey(String initKey) {
        byte[] keyBytes = initKey.getBytes();

        KeyGenerator kg;
        SecureRandom random;
        try {
            kg = KeyGenerator.getInstance("DES");
            random = SecureRandom.getInstance("SHA1PRNG");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        random.setSeed(keyBytes);
        kg.init(128, random);

        return kg.generateKey().getEncoded();
    }

}
