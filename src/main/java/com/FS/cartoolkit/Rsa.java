/*
 * Signs order content with SHA1withRSA, using a PKCS#8 RSA private key given as Base64 text. It
 * returns the signature as one line of Base64.
 */
package com.FS.cartoolkit;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 订单签名(SHA1withRSA)
 */
public class Rsa {

	// privateKey: Base64编码的PKCS#8私钥；返回Base64编码的签名
	public static String sign(String content, String privateKey)
			throws Exception {
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.decode(privateKey,
						Base64.DEFAULT)));
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(key);
		// The content is signed as UTF-8 bytes, so the verifier must hash the same encoding.
		signature.update(content.getBytes("UTF-8"));
		// NO_WRAP leaves out line breaks, so the signature can be put into a request string as-is.
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}
}
