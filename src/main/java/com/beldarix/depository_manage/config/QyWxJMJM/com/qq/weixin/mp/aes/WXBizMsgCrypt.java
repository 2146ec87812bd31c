/*
 * Verifies and decrypts WeCom callback payloads and encrypts replies. Each instance holds a token,
 * a 32-byte AES key decoded from the 43-character EncodingAESKey, and the expected receive id.
 * Inbound calls check the SHA-1 signature over the ciphertext first and decrypt only after that.
 * decrypt strips 16 random bytes, reads a 4-byte big-endian length and requires the trailing bytes
 * to equal receiveId. encrypt builds the same layout and pads it by hand to a multiple of 32,
 * because the cipher runs without padding.
 */
package com.beldarix.depository_manage.config.QyWxJMJM.com.qq.weixin.mp.aes;

import org.apache.commons.codec.digest.DigestUtils;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

/**
 * 企业微信回调消息的签名校验与加解密
 * 签名：sha1(token、timestamp、nonce、密文 按字典序排序后拼接)
 * 加密：AES-256-CBC，key = Base64解码(EncodingAESKey + "=")，iv = key 前16字节，PKCS#7 补位到32字节
 * 明文：16字节随机数 + 4字节消息长度(网络字节序) + 消息 + receiveId(企业ID)
 */
public class WXBizMsgCrypt {

    /**
     * This is the padding block in bytes. AES blocks are 16 bytes, so any multiple of 32 is also a
     * multiple of 16, as NoPadding requires.
     */
    private static final int BLOCK_SIZE = 32;

    private static final SecureRandom RANDOM = new SecureRandom();

    private final String token;

    private final byte[] aesKey;

    private final String receiveId;

    public WXBizMsgCrypt(String token, String encodingAesKey, String receiveId) throws AesException {
        // 43 Base64 characters plus one "=" make 44 characters, which decode to 44/4*3-1 = 32
        // bytes, an AES-256 key.
        if (encodingAesKey == null || encodingAesKey.length() != 43) {
            throw new AesException("EncodingAESKey非法");
        }
        this.token = token;
        this.receiveId = receiveId;
        try {
            this.aesKey = Base64.getDecoder().decode(encodingAesKey + "=");
        } catch (IllegalArgumentException e) {
            // Characters outside the Base64 alphabet throw IllegalArgumentException, which is
            // reported as an invalid key.
            throw new AesException("EncodingAESKey非法", e);
        }
    }

    /**
     * 验证回调URL，返回解密后的echostr
     */
    public String VerifyURL(String msgSignature, String timeStamp, String nonce, String echoStr) throws AesException {
        // The signature covers the still-encrypted echostr, so it is checked before any
        // decryption.
        checkSignature(msgSignature, timeStamp, nonce, echoStr);
        return decrypt(echoStr);
    }

    /**
     * 校验签名并解密回调的XML（取其中的Encrypt），返回明文XML
     */
    public String DecryptMsg(String msgSignature, String timeStamp, String nonce, String postData) throws AesException {
        // The Encrypt text is extracted first because the signature covers it, not the whole XML.
        String encrypt = readEncrypt(postData);
        checkSignature(msgSignature, timeStamp, nonce, encrypt);
        return decrypt(encrypt);
    }

    /**
     * 加密回复消息，返回带签名的XML
     */
    public String EncryptMsg(String replyMsg, String timeStamp, String nonce) throws AesException {
        String encrypt = encrypt(replyMsg);
        String signature = signature(timeStamp, nonce, encrypt);
        // timeStamp is written without CDATA, while the other three values are wrapped in it.
        return "<xml><Encrypt><![CDATA[" + encrypt + "]]></Encrypt><MsgSignature><![CDATA[" + signature
                + "]]></MsgSignature><TimeStamp>" + timeStamp + "</TimeStamp><Nonce><![CDATA[" + nonce + "]]></Nonce></xml>";
    }

    private String signature(String timeStamp, String nonce, String encrypt) {
        String[] parts = {token, timeStamp, nonce, encrypt};
        // Sorting by String's natural order makes the digest independent of argument order; e.g.
        // parts "b","a","d","c" are joined as "abcd".
        Arrays.sort(parts);
        return DigestUtils.sha1Hex(String.join("", parts));
    }

    private void checkSignature(String msgSignature, String timeStamp, String nonce, String encrypt) throws AesException {
        // A null msgSignature never equals the computed hex digest, so it is rejected.
        if (!signature(timeStamp, nonce, encrypt).equals(msgSignature)) {
            throw new AesException("签名验证错误");
        }
    }

    private Cipher cipher(int mode) throws GeneralSecurityException {
        // NoPadding is used because the code adds and strips padding itself, with a 32-byte block
        // instead of the cipher's 16.
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        // The IV is the first 16 key bytes, so every message under one key uses the same IV; the
        // random 16-byte prefix of the plaintext is what differs between messages.
        cipher.init(mode, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(aesKey, 0, 16));
        return cipher;
    }

    private String encrypt(String msg) throws AesException {
        byte[] random = new byte[16];
        RANDOM.nextBytes(random);
        byte[] msgBytes = msg.getBytes(StandardCharsets.UTF_8);
        byte[] receiveIdBytes = receiveId.getBytes(StandardCharsets.UTF_8);
        int length = random.length + 4 + msgBytes.length + receiveIdBytes.length;
        // pad is always between 1 and 32, and a length that is already a multiple of 32 gets a
        // full 32-byte pad. For example, 16+4+5+10 = 35 gives pad 29 and a 64-byte buffer.
        int pad = BLOCK_SIZE - length % BLOCK_SIZE;
        ByteBuffer buffer = ByteBuffer.allocate(length + pad);
        // putInt writes the length big-endian, ByteBuffer's default order, which is the network
        // order the format uses.
        buffer.put(random).putInt(msgBytes.length).put(msgBytes).put(receiveIdBytes);
        for (int i = 0; i < pad; i++) {
            // Each pad byte holds the pad count, so decrypt can read it from the last byte.
            buffer.put((byte) pad);
        }
        try {
            // The buffer was allocated at exactly length+pad and has been filled completely, so
            // the backing array holds no trailing zeros.
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(buffer.array()));
        } catch (GeneralSecurityException e) {
            throw new AesException("加密失败", e);
        }
    }

    private String decrypt(String encrypt) throws AesException {
        byte[] plain;
        try {
            // Bad Base64 throws IllegalArgumentException, and ciphertext whose length is not a
            // multiple of 16 fails in doFinal; both become AesException.
            plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(encrypt));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new AesException("解密失败", e);
        }
        // At least the 16 random bytes and the 4-byte length must be present before the length can
        // be read.
        if (plain.length < 20) {
            throw new AesException("解密后得到的内容非法");
        }
        // Java bytes are signed, so a last byte above 127 reads as negative and falls into the
        // range check below.
        int pad = plain[plain.length - 1];
        // A pad value outside 1..32 is taken as no padding rather than rejected, so the receiveId
        // comparison decides whether the message is accepted.
        if (pad < 1 || pad > BLOCK_SIZE) {
            pad = 0;
        }
        int end = plain.length - pad;
        // Bytes 16 to 19 hold the message length.
        int msgLength = ByteBuffer.wrap(plain, 16, 4).getInt();
        // This rejects a negative length or one that would run into the padding; e.g. with end 64,
        // any length above 44.
        if (msgLength < 0 || 20 + msgLength > end) {
            throw new AesException("解密后得到的内容非法");
        }
        String msg = new String(plain, 20, msgLength, StandardCharsets.UTF_8);
        // Whatever lies between the message and the padding must equal the receive id exactly.
        String fromReceiveId = new String(plain, 20 + msgLength, end - 20 - msgLength, StandardCharsets.UTF_8);
        if (!fromReceiveId.equals(receiveId)) {
            throw new AesException("receiveId校验错误");
        }
        return msg;
    }

    private String readEncrypt(String xml) throws AesException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Refusing any DOCTYPE stops the parser from processing entity declarations in the
            // posted XML. A parser that lacks this feature throws ParserConfigurationException,
            // which is reported as a parse failure.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            NodeList nodes = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
                    .getDocumentElement().getElementsByTagName("Encrypt");
            // AesException is not one of the caught types, so this one propagates unchanged.
            if (nodes.getLength() == 0) {
                throw new AesException("xml中没有Encrypt");
            }
            // Only the first Encrypt element found anywhere under the root is used.
            return nodes.item(0).getTextContent();
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new AesException("xml解析失败", e);
        }
    }
}
