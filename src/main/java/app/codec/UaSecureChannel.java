/*
 * Implements the client side of an OPC UA binary TCP connection: a hello and acknowledge
 * handshake, a secure channel opened with RSA and then protected per chunk with HMAC and CBC block
 * ciphers, and session services built on that channel. Every service call follows the same path:
 * writeSecurityHeader fills headerBuffer, writeRequestHeader rewinds messageBuffer and starts the
 * request body, and the caller appends its parameters. sendMessage then splits, seals and sends
 * the request and reassembles the reply into messageBuffer, and readResponseHeader rewinds it and
 * checks the service result before the caller parses the rest. The code relies on the order
 * setEndpointUrl, setSecurityPolicy, setEndpoint, sendHello, openSecureChannel, getEndpoints,
 * createSession, activateSession. Buffers, counters, keys and nonces are instance fields shared by
 * all these calls.
 */
package app.codec;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.crypto.AsymmetricBlockCipher;
import org.spongycastle.crypto.BufferedBlockCipher;
import org.spongycastle.crypto.CryptoException;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.Signer;
import org.spongycastle.crypto.digests.SHA1Digest;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.encodings.OAEPEncoding;
import org.spongycastle.crypto.encodings.PKCS1Encoding;
import org.spongycastle.crypto.engines.AESEngine;
import org.spongycastle.crypto.engines.RSAEngine;
import org.spongycastle.crypto.engines.RijndaelEngine;
import org.spongycastle.crypto.macs.HMac;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;
import org.spongycastle.crypto.params.RSAKeyParameters;
import org.spongycastle.crypto.signers.RSADigestSigner;

/**
 * Every method reads and writes the shared buffers and counters below without synchronization, so
 * calls on one instance must not overlap.
 */
public class UaSecureChannel {
    /**
     * RSA encoding picked by setSecurityPolicy; the chunk sealing and verifying methods
     * re-initialize it with the server's public key or the local private key for each chunk, and
     * the user token helpers fall back to it when a token policy is null.
     */
    private AsymmetricBlockCipher asymmetricCipher;
    /**
     * CBC cipher for outgoing chunks, keyed by deriveKeys with the client encryption key and IV;
     * null in mode 0, where no chunk is encrypted.
     */
    private BufferedBlockCipher encryptCipher;
    /**
     * CBC cipher for incoming chunks, keyed by deriveKeys with the server encryption key and IV.
     */
    private BufferedBlockCipher decryptCipher;
    /**
     * JCE name of the HMAC that pHash uses for key derivation, such as HmacSHA1; empty in mode 0.
     */
    private String macAlgorithm;
    private String asymSignatureUri;
    private String asymEncryptionUri;
    /**
     * HMAC over each outgoing chunk, keyed with the client signing key; its output size must equal
     * macLength because sealSymmetricChunk sizes the signature array from macLength.
     */
    private HMac sendHmac;
    /**
     * HMAC recomputed over each incoming symmetric chunk and compared with its trailing macLength
     * bytes, keyed with the server signing key.
     */
    private HMac receiveHmac;
    /**
     * Byte counts of the derived signing key, encryption key and cipher block; deriveKeys uses
     * them as slice offsets in the pHash stream, and the chunk code uses blockSize for padding.
     */
    private int signingKeyLength;
    private int encryptionKeyLength;
    private int blockSize;
    /**
     * Size in bytes of the symmetric chunk signature: 20 for the SHA-1 modes and 32 for SHA-256.
     */
    private int macLength;
    /**
     * Keys and IVs filled by deriveKeys; the client set protects what is sent and the server set
     * what is received.
     */
    private byte[] clientSigningKey;
    private byte[] clientEncryptionKey;
    private byte[] clientIv;
    private byte[] serverSigningKey;
    private byte[] serverEncryptionKey;
    private byte[] serverIv;
    /**
     * Endpoint chosen by the caller. Its payload is parsed as the server certificate and hashed
     * for the receiver thumbprint, and its references are the user token policies that
     * activateSession searches.
     */
    private BrowseEntry serverEndpoint;
    /**
     * Copy of the list read by getEndpoints; createSession compares it with the endpoint list in
     * its reply when security is on.
     */
    private ArrayList<BrowseEntry> serverEndpointList;
    /**
     * Lifetime granted in the last OpenSecureChannel reply, in milliseconds.
     */
    private int tokenLifetime;
    /**
     * Wall-clock time in milliseconds after which readValues renews the channel token.
     */
    private long tokenRenewTime;
    /**
     * Receive buffer size the server announced in its acknowledge. computeChunkCount keeps every
     * chunk below it, and it stays 0 until sendHello succeeds.
     */
    private int remoteMaxChunkSize;
    /**
     * messageBuffer position after the latest reassembled response chunk.
     */
    private int receivedLength;
    /**
     * Local certificate and private key used to sign requests and decrypt responses; required for
     * every mode other than 0.
     */
    private CertificateManager localCredentials;
    private Socket socket;
    private String host;
    private String endpointUrl;
    private int port;
    /**
     * Streams over the socket; null whenever socketOpen is false.
     */
    private DataInputStream input = null;
    private DataOutputStream output = null;
    private boolean socketOpen = false;
    /**
     * Holds one chunk at a time, outgoing or incoming. Its 16384-byte capacity is announced in the
     * hello and also caps the size read from any incoming chunk header.
     */
    private ByteBuffer chunkBuffer = ByteBuffer.allocate(16384);
    /**
     * Holds the whole request body while it is built and, after sendMessage, the reassembled
     * response body starting at offset 0; its capacity is announced as the maximum message size.
     */
    private ByteBuffer messageBuffer = ByteBuffer.allocate(1966080);
    /**
     * Template of the chunk header that sendMessage copies in front of each chunk.
     */
    private ByteBuffer headerBuffer = ByteBuffer.allocate(8192);
    /**
     * Incremented once per chunk sent and stamped into that chunk's sequence header.
     */
    private int requestId = 0;
    private int chunkCount = 0;
    private ArrayList pendingResponses = new ArrayList<>();
    /**
     * Nonce from the OpenSecureChannel reply: the secret for the client keys and the seed for the
     * server keys in deriveKeys.
     */
    private byte[] serverNonce = null;
    /**
     * Latest server nonce from CreateSession or ActivateSession. The client signature and the user
     * token signature cover it, and the encrypted password includes it.
     */
    private byte[] sessionServerNonce = null;
    /**
     * Random nonce sent with OpenSecureChannel, drawn again for every open or renewal.
     */
    private byte[] renewalNonce = null;
    /**
     * Random nonce sent with CreateSession; the server's signature in the reply must cover the
     * local certificate followed by this nonce.
     */
    private byte[] clientNonce = null;
    /**
     * Mode 0 sends plain chunks, modes 1 to 3 sign and modes 4 to 6 also encrypt. The pairs 1 and
     * 4, 2 and 5, 3 and 6 use the same algorithms.
     */
    private int securityMode = 0;
    private SecureRandom random = new SecureRandom();
    private String applicationName;
    /**
     * Server certificate bytes as returned by CreateSession, later signed together with the
     * session nonce.
     */
    private byte[] serverCertificateBytes;
    /**
     * Parsed server certificate. Its public key encrypts outgoing asymmetric data and verifies
     * server signatures; it comes from the endpoint payload or from the first asymmetric reply
     * that carries one.
     */
    private X509Certificate serverCertificate;
    /**
     * Session token from CreateSession; the session services refuse to run while it is null.
     */
    private NodeId authenticationToken;
    /**
     * True only between a completed OpenSecureChannel and closeSecureChannel.
     */
    private boolean connected;
    /**
     * Values from the OpenSecureChannel reply that are written into every later chunk header.
     */
    private int channelId;
    private int securityTokenId;
    /**
     * writeRequestHeader uses this value as the request handle and then increments it; sendMessage
     * stamps the incremented value into every chunk of that request.
     */
    private int sequenceNumber;
    /**
     * RSA signer for asymmetric chunks and session signatures, with the digest of the selected
     * policy.
     */
    private Signer asymSigner;

    /**
     * All three buffers are switched to little-endian because ByteBuffer defaults to big-endian
     * and every integer written and parsed here is little-endian. The application name is used
     * only in createSession's application URI.
     */
    public UaSecureChannel(final String application) {
        chunkBuffer.order(ByteOrder.LITTLE_ENDIAN);
        messageBuffer.order(ByteOrder.LITTLE_ENDIAN);
        headerBuffer.order(ByteOrder.LITTLE_ENDIAN);
        applicationName = application;
    }

    /*
     * Derives the signing keys, encryption keys and initialization vectors of both directions
     * from the server nonce and the nonce sent in the OpenSecureChannel request.
     */
    private void deriveKeys() throws StatusCodeException {
        // Each direction reads one pHash stream as consecutive slices: the signing key from byte
        // 0, the encryption key right after it and the IV after both, so with policy 1's 16, 16
        // and 16 bytes the IV starts at byte 32. The client direction uses the server nonce as
        // secret and the local nonce as seed, and the server direction swaps them.
        clientSigningKey = pHash(serverNonce, renewalNonce, 0,
                signingKeyLength);
        clientEncryptionKey = pHash(serverNonce, renewalNonce,
                signingKeyLength, encryptionKeyLength);
        clientIv = pHash(serverNonce, renewalNonce,
                signingKeyLength + encryptionKeyLength, blockSize);
        serverSigningKey = pHash(renewalNonce, serverNonce, 0,
                signingKeyLength);
        serverEncryptionKey = pHash(renewalNonce, serverNonce,
                signingKeyLength, encryptionKeyLength);
        serverIv = pHash(renewalNonce, serverNonce,
                signingKeyLength + encryptionKeyLength, blockSize);
        // The HMAC and cipher objects must already exist, so setSecurityPolicy with a mode other
        // than 0 has to run before this; init replaces the keys of any earlier token.
        sendHmac.init(new KeyParameter(clientSigningKey));
        receiveHmac.init(new KeyParameter(serverSigningKey));
        encryptCipher.init(true, new ParametersWithIV(new KeyParameter(
                clientEncryptionKey), clientIv));
        decryptCipher.init(false, new ParametersWithIV(new KeyParameter(
                serverEncryptionKey), serverIv));
        sendHmac.getMacSize();
    }

    /**
     * Appends the user identity token chosen by activateSession to messageBuffer. It writes a type
     * id that depends on the token type, an encoding byte and the length-prefixed token body, then
     * the user token signature as an algorithm URI plus bytes, or two -1 lengths when no signature
     * is made. Token type 0 carries only the policy id, type 1 a user name and password, and type
     * 2 the local certificate.
     */
    private void writeAsymmetricSecurityHeader(Reference ref, String username, String password, CertificateManager credentials) throws StatusCodeException {
        byte[] policyBytes, certificateBytes;
        int tokenType = ref.getType();

        messageBuffer.position();
        switch (tokenType) {
            // Each token type gets its own type id; type 2 needs credentials for both the
            // certificate and the signing key, so it fails here before its type id is written.
            case 0:
                new NodeId(0, 321).write(messageBuffer);
                break;
            case 1:
                new NodeId(0, 324).write(messageBuffer);
                break;
            case 2:
                if (credentials == null) {
                    throw new StatusCodeException(135);
                }
                new NodeId(0, 327).write(messageBuffer);
                break;
        }

        RSAPublicKey pubkey;
        RSAPrivateKey prikey;
        String tokenUri = "";

        // A null user name or password is sent as an empty string, so their length fields are
        // never -1.
        if (username == null) {
            username = "";
        }
        if (password == null) {
            password = "";
        }
        messageBuffer.put((byte) 1); // Encoding field present
        policyBytes = new byte[0];
        // If token type is UserName, then encrypt password
        byte[] scrambledPassword = null;
        byte[] uriBytes = null;
        AsymmetricBlockCipher asymCipher = null;
        // Only type 1 encrypts, using the cipher and URI of the token's own policy. A null policy
        // falls back to the channel's cipher, and #None or an unknown policy gives no cipher, so
        // the password goes out as plain text.
        if (tokenType == 1) {
            asymCipher = createAsymmetricCipher(ref.getPolicy());
            if ((tokenUri = getAsymEncryptionUri(ref.getPolicy())) != null) {
                uriBytes = tokenUri.getBytes();
            }
        }

        certificateBytes = null;
        Signer tokenSigner = null;
        int plainSize = 0;
        // Type 2 sends the credential certificate's encoded bytes and prepares a signer from the
        // token policy; a policy without a signature URI leaves uriBytes null, which skips the
        // token signature below.
        if (tokenType == 2) {
            try {
                certificateBytes = credentials.getCertificate2()
                        .getEncoded();
            } catch (CertificateEncodingException e) {
                throw new StatusCodeException(126);
            }

            tokenSigner = createAsymSigner(ref.getPolicy());
            tokenUri = "";
            if (null == (tokenUri = getAsymSignatureUri(ref.getPolicy())))
                uriBytes = null;
            else
                uriBytes = tokenUri.getBytes();
        }
        String policyId = ref.getId();
        if (policyId != null) {
            policyBytes = policyId.getBytes();
        }
        // The size fields below depend upon whether encryption is attempted.
        // If there is no cipher, the password is sent in plaintext,
        // else the encrypted password is followed by the encryption algorithm URI.

        if (tokenType == 1) {
            // The encrypted plaintext is a 4-byte little-endian length of password plus nonce,
            // then the password, then the session nonce: a 3-byte password and a 32-byte nonce
            // give plainSize 39 and a length field of 35. It passes through a single processBlock
            // call, so it must fit in one RSA input block.
            byte[] usernameBytes = username.getBytes();
            byte[] passwordBytes = password.getBytes();
            int nonceSize = 0;
            ByteBuffer buffer2;
            if (asymCipher != null) {
                if(sessionServerNonce != null)
                    nonceSize = sessionServerNonce.length;
                plainSize = 4 + passwordBytes.length + nonceSize;
                buffer2 = ByteBuffer.allocate(plainSize);
                buffer2.order(ByteOrder.LITTLE_ENDIAN);
                buffer2.putInt(passwordBytes.length + nonceSize);
                buffer2.put(passwordBytes);
                if(nonceSize > 0) {
                    buffer2.put(sessionServerNonce);
                }
                pubkey = (RSAPublicKey) serverCertificate.getPublicKey();
                asymCipher.init(true, new RSAKeyParameters(false, pubkey
                        .getModulus(), pubkey.getPublicExponent()));
                try {
                    scrambledPassword = asymCipher
                            .processBlock(buffer2.array(), 0, plainSize);
                } catch (InvalidCipherTextException e) {
                    throw new StatusCodeException(127);
                }
            }
            // Each field adds a 4-byte length, and in the plain form the last 4 covers the -1 URI.
            // Example: a 1-byte policy id, a 3-byte user and a 3-byte password without encryption
            // give 4+1+4+3+4+3+4 = 23.
            int tokenSize = 4 + policyBytes.length + 4 + usernameBytes.length
                    + 4 + ((scrambledPassword != null && uriBytes != null)
                            ? scrambledPassword.length + 4 + uriBytes.length
                            : passwordBytes.length + 4);

            messageBuffer.putInt(tokenSize); // Token Size
            messageBuffer.putInt(policyBytes.length); // Policy Id
            messageBuffer.put(policyBytes);

            messageBuffer.putInt(usernameBytes.length); // UserName
            messageBuffer.put(usernameBytes);

            // The encrypted form is written only when both the ciphertext and the URI exist;
            // otherwise the plain password follows with a null URI, so tokenSize matches what is
            // actually written.
            if (scrambledPassword != null && uriBytes != null) {
                messageBuffer.putInt(scrambledPassword.length); // Password
                messageBuffer.put(scrambledPassword);

                messageBuffer.putInt(uriBytes.length); // Uri
                messageBuffer.put(uriBytes);
            } else { // No encryption was performed
                messageBuffer.putInt(passwordBytes.length); // Password
                messageBuffer.put(passwordBytes);

                messageBuffer.putInt(-1); // Uri
            }
        } else if (tokenType == 2 && certificateBytes != null) {
            int tokenSize = 4 + policyBytes.length + 4 + certificateBytes.length;
            messageBuffer.putInt(tokenSize); // Token Size
            messageBuffer.putInt(policyBytes.length); // Policy Id
            messageBuffer.put(policyBytes);
            messageBuffer.putInt(certificateBytes.length); // Certificate
            messageBuffer.put(certificateBytes);
        } else if (tokenType == 0) {
            int tokenSize = 4 + policyBytes.length;
            messageBuffer.putInt(tokenSize); // Token Size
            messageBuffer.putInt(policyBytes.length); // Policy Id
            messageBuffer.put(policyBytes);
        }

        // The token signature uses the local private key over the server certificate bytes and
        // session nonce from CreateSession. concatBytes returns null when either is missing, so
        // createSession must have filled both.
        if (tokenSigner != null && uriBytes != null) {
            prikey = (RSAPrivateKey) credentials.getPrivateKey();
            tokenSigner.init(true, new RSAKeyParameters(true, prikey.getModulus(),
                    prikey.getPrivateExponent()));
            // The user token signature covers the server certificate
            // followed by the server session nonce.
            byte[] dataToSign = concatBytes(serverCertificateBytes, sessionServerNonce);
            tokenSigner.update(dataToSign, 0, dataToSign.length);
            byte[] signature;
            try {
                signature = tokenSigner.generateSignature();

                messageBuffer.putInt(uriBytes.length); // Client Token URI
                messageBuffer.put(uriBytes);
                messageBuffer.putInt(signature.length); // Client Signature
                messageBuffer.put(signature);
            } catch (CryptoException e) {
                throw new StatusCodeException(120);
            }
        } else {
            // Two -1 lengths encode an absent algorithm URI and an absent signature.
            messageBuffer.putInt(-1);
            messageBuffer.putInt(-1);
        }
    }

    /**
     * Checks the length against the bytes left before allocating, so a length field larger than
     * the remaining data raises BufferUnderflowException instead of allocating the array. Every
     * caller here passes only positive lengths, because a negative one would fail at the
     * allocation.
     */
    private static byte[] readBytes(ByteBuffer buf, int length) {
        if (length > buf.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] bytes = new byte[length];
        buf.get(bytes);
        return bytes;
    }

    /**
     * Parses an array count followed by that many endpoint records, starting at the current
     * messageBuffer position, into BrowseEntry objects. Each string is an int length plus bytes,
     * and a length of 0 or -1 leaves the field unset; a negative count adds nothing. Elsewhere in
     * this class, displayName serves as the endpoint URL, browseName as the server URI, payload as
     * the server certificate, count as the mode code, summary as the policy URI and references as
     * the user token policies.
     */
    private void readEndpoints(ArrayList<BrowseEntry> endpoints) {
        int numEps = messageBuffer.getInt();

        for (int ep = 0; ep < numEps; ep++) {
            int length, i1;
            byte[] buffer;
            BrowseEntry ent = new BrowseEntry();
            length = messageBuffer.getInt();
            if (length > 0) {
                buffer = readBytes(messageBuffer, length);
                ent.setDisplayName(new String(buffer));
            }

            length = messageBuffer.getInt();
            if (length > 0) {
                buffer = readBytes(messageBuffer, length);
                ent.setBrowseName(new String(buffer));
            }

            length = messageBuffer.getInt();
            if (length > 0) {
                buffer = readBytes(messageBuffer, length);
                ent.setDescription(new String(buffer));
            }

            // One flag byte says which optional strings follow: bit 0 the type name and bit 1 the
            // category. An absent field consumes no bytes.
            int packedFields = messageBuffer.get();
            if ((packedFields & 0x1) == 0x1) {
                length = messageBuffer.getInt();
                if (length > 0) {
                    buffer = readBytes(messageBuffer, length);
                    ent.setTypeName(new String(buffer));
                }
            }

            if ((packedFields & 0x2) == 0x2) {
                length = messageBuffer.getInt();
                if (length > 0) {
                    buffer = readBytes(messageBuffer, length);
                    ent.setCategory(new String(buffer));
                }
            }

            i1 = messageBuffer.getInt();
            ent.setLevel(i1);

            length = messageBuffer.getInt();
            if (length > 0) {
                buffer = readBytes(messageBuffer, length);
                ent.setUnit(new String(buffer));
            }

            length = messageBuffer.getInt();
            if (length > 0) {
                buffer = readBytes(messageBuffer, length);
                ent.setTooltip(new String(buffer));
            }

            // Tags are a counted array of strings; empty entries are skipped rather than added.
            int numTags = messageBuffer.getInt();
            for (i1 = 0; i1 < numTags; i1++) {
                length = messageBuffer.getInt();
                if (length > 0) {
                    buffer = readBytes(messageBuffer, length);
                    ent.addTag(new String(buffer));
                }
            }

            length = messageBuffer.getInt();
            if (length > 0) {
                buffer = readBytes(messageBuffer, length);
                ent.setPayload(buffer);
            }

            int count = messageBuffer.getInt();
            ent.setCount(count);

            length = messageBuffer.getInt();
            if (length > 0) {
                buffer = readBytes(messageBuffer, length);
                ent.setSummary(new String(buffer));
            }

            // Each reference holds an id string, an int type that activateSession compares with
            // the requested identity type, and then target, relation and policy strings.
            int refCnt = messageBuffer.getInt();
            for (i1 = 0; i1 < refCnt; i1++) {
                Reference ref = new Reference();
                length = messageBuffer.getInt();
                if (length > 0) {
                    buffer = readBytes(messageBuffer, length);
                    ref.setId(new String(buffer));
                }
                length = messageBuffer.getInt();
                ref.setType(length);
                length = messageBuffer.getInt();
                if (length > 0) {
                    buffer = readBytes(messageBuffer, length);
                    ref.setTarget(new String(buffer));
                }
                length = messageBuffer.getInt();
                if (length > 0) {
                    buffer = readBytes(messageBuffer, length);
                    ref.setRelation(new String(buffer)); // issuer endpoint URL
                }
                length = messageBuffer.getInt();
                if (length > 0) {
                    buffer = readBytes(messageBuffer, length);
                    ref.setPolicy(new String(buffer)); // security policy URI
                }
                ent.addReference(ref);
            }

            length = messageBuffer.getInt();
            if (length > 0) {
                buffer = readBytes(messageBuffer, length);
                ent.setLabel(new String(buffer));
            }

            // Masking with 0xff keeps the byte unsigned, so 0xFF becomes 255 instead of -1.
            byte priority = messageBuffer.get();
            ent.setPriority((short) (priority & 0xff));
            endpoints.add(ent);
        }
    }

    /**
     * Rewinds messageBuffer to the start of the reassembled reply, skips the type id, timestamp
     * and request handle, and throws the service result as a StatusCodeException when it is not 0.
     * It must follow sendMessage directly, and it leaves the position at the first
     * service-specific field for the caller.
     */
    private void readResponseHeader() throws StatusCodeException {
        ((Buffer) messageBuffer).rewind();

        new NodeId(messageBuffer);
        long timestamp = messageBuffer.getLong();
        int requestHandle = messageBuffer.getInt();
        int serviceResult = messageBuffer.getInt();

        // Diagnostics and the string table are consumed as one int each, so the caller's reads
        // start right after them.
        messageBuffer.getInt(); // Service diagnostics
        messageBuffer.getInt(); // String table

        if (serviceResult != 0) {
            throw new StatusCodeException(serviceResult);
        }
    }

    /*
     * Breaks the request into chunks, stamps the request and sequence numbers into each chunk header,
     * signs and encrypts the chunks as the security mode requires and sends them. Unless the channel is
     * being closed, the response chunks are then read into the message buffer.
     */
    private void sendMessage(int tokenId, boolean isAsymmetricSecurity) throws StatusCodeException {
        int chunksize;
        // The headerBuffer position is the full header length, including the 8-byte sequence
        // header written by writeSecurityHeader.
        int headerSize = headerBuffer.position();

        // Chunks
        chunksize = computeChunkCount(headerSize,messageBuffer.position(),isAsymmetricSecurity);

        // Any secured mode signs; encryption applies in modes 4 to 6 and, in every secured mode,
        // to the OpenSecureChannel request.
        boolean isSigned = securityMode != 0;
        boolean isEncrypted = isSigned
                && (securityMode >= 4 || tokenId == 0x4E504F /* OpenSecureChannel */);

        int eat1 = messageBuffer.position(); // End of active content
        int eah = headerBuffer.position(); // End of active header
        // Every chunk but the last gets the rounded-down share and the last takes the rest: 10000
        // body bytes in 3 chunks give 3333, 3333 and 3334.
        int cck = eat1 / chunksize; // Number of bytes per chunk
        ArrayList<Integer> chunks = new ArrayList<Integer>();
        for (int x = 0; x < chunksize - 1; x++) {
            chunks.add(cck);
        }
        chunks.add(eat1 - (cck * (chunksize - 1)));

        try {
            output.flush();

            // Send each of the numbered chunks
            int trackOffset = 0;
            for (int chunk = 0; chunk < chunks.size(); chunk++) {
                ((Buffer) chunkBuffer).rewind();
                // Each chunk starts as a copy of the header template. Its offset 4 still holds the
                // start of the sequence header, which the seal methods read before they overwrite
                // it with the chunk size.
                chunkBuffer.put(headerBuffer.array(), 0, eah);
                // Replace header placeholder with either intermediate or final chunk tags
                if (chunk < chunksize - 1) {
                    // The type in the first 4 bytes marks every chunk but the last as
                    // intermediate.
                    chunkBuffer.putInt(0, tokenId | 0x43000000); // Intermediate chunk
                } else {
                    chunkBuffer.putInt(0, tokenId | 0x46000000); // Final chunk
                }
                // Stamp sequential request ID and packet number into this chunk
                chunkBuffer.putInt(eah - 8, requestId++);
                chunkBuffer.putInt(eah - 4, sequenceNumber);
                ((Buffer) chunkBuffer).position(eah);

                // Copy chunk increment bytes from message buffer
                int canSend = chunks.get(chunk);
                // trackOffset walks through the message body, so consecutive chunks carry
                // consecutive slices.
                chunkBuffer.put(messageBuffer.array(), trackOffset, canSend);
                trackOffset += canSend;

                // Possibly create, append MAC/pad signatures before sending
                if (isSigned) {
                    if (isAsymmetricSecurity) {
                        sealAsymmetricChunk(isEncrypted);
                    } else {
                        sealSymmetricChunk(isEncrypted);
                    }
                } else {
                    // Unsigned chunks have no trailer, so the chunk size is simply the number of
                    // bytes written so far.
                    chunkBuffer.putInt(4, chunkBuffer.position());
                }
                // Send it
                output.write(chunkBuffer.array(), 0, chunkBuffer.position());
                output.flush();
            }
        } catch (IOException e) {
            throw new StatusCodeException(112);
        }

        // If we are just closing the channel, no response is expected
        if (tokenId == 0x4F4C43)
            return;

        // Receive the response chunks into the message buffer
        ((Buffer) messageBuffer).rewind();
        // Reception overwrites the request in messageBuffer from offset 0, which happens only
        // after every request chunk has been written.
        try {
            while (true) {
                int ttype;
                int tsiz;

                // Get initial 8 bytes of data (Type - 4, TSiz - 4)
                ((Buffer) chunkBuffer).rewind();
                // The first 8 bytes give the type and total size. The size is capped at the chunk
                // buffer's 16384 bytes and must cover at least those 8 bytes before the rest is
                // read.
                input.readFully(chunkBuffer.array(), 0, 8);

                ttype = chunkBuffer.getInt();
                tsiz = chunkBuffer.getInt();
                if (tsiz > 16384)
                    tsiz = 16384;
                if (tsiz < 8) {
                    throw new StatusCodeException(131);
                }
                // Get remainder of packet
                input.readFully(chunkBuffer.array(), 8, tsiz - 8);

                // The status code of an error chunk is the int right after its 8-byte header.
                if ((ttype & 0x525245) == 0x525245) { // "ERR" server error with return code
                    int stat = chunkBuffer.getInt();
                    throw new StatusCodeException(stat);
                }

                // A reply chunk must carry the request's token with the intermediate or final
                // mark, and anything else fails; a final chunk ends the loop.
                boolean more = ttype == (tokenId | 0x43000000);
                if (!more && ttype != (tokenId | 0x46000000)) {
                    throw new StatusCodeException(131);
                }
                // The channel id is read only to move past it.
                int channel_id = chunkBuffer.getInt();
                // The policy URI and thumbprint of the asymmetric header are consumed without
                // checks. A sender certificate, when present, becomes serverCertificate if none is
                // known yet and must otherwise equal it.
                if (isAsymmetricSecurity) {
                    int tlen, secp;
                    tlen = chunkBuffer.getInt();
                    if (tlen > 0) {
                        byte[] pol = readBytes(chunkBuffer, tlen);
                        String pols = new String(pol);
                    }
                    secp = chunkBuffer.getInt();
                    if (secp > 0) {
                        byte[] cert = readBytes(chunkBuffer, secp);
                        X509Certificate received = CertificateManager.parseCertificate(cert);
                        if (serverCertificate == null) {
                            serverCertificate = received;
                        } else if (!serverCertificate.equals(received)) {
                            throw new StatusCodeException(140);
                        }
                    }
                    secp = chunkBuffer.getInt();
                    if (secp > 0) {
                        byte[] thumb = readBytes(chunkBuffer, secp);
                    }
                } else {
                    chunkBuffer.getInt(); // Security Token Id
                }
                // Verification decrypts in place from the current position, which is the start of
                // the sequence header, and returns where the body ends once signature and padding
                // are removed.
                if (isSigned) {
                    if (isAsymmetricSecurity)
                        tsiz = verifyAsymmetricChunk(isEncrypted, tsiz);
                    else
                        tsiz = verifySymmetricChunk(isEncrypted, tsiz);
                }
                int seqnum = chunkBuffer.getInt(); // Sequence number
                int reqId = chunkBuffer.getInt(); // Request ID
                // The body runs from the end of the sequence header to that end; a negative
                // length, or one larger than the space left in messageBuffer, fails instead of
                // being copied.
                int bodyLength = tsiz - chunkBuffer.position();
                if (bodyLength < 0 || bodyLength > messageBuffer.remaining()) {
                    throw new StatusCodeException(131);
                }
                messageBuffer.put(chunkBuffer.array(), chunkBuffer.position(), bodyLength);
                receivedLength = messageBuffer.position();
                if (!more)
                    break;
            }
        } catch (IOException e) {
            throw new StatusCodeException(112);
        }
    }

    /**
     * Pads, signs and, when asked, encrypts the chunk in chunkBuffer in place, and leaves the
     * position at the chunk's end for sendMessage to write.
     */
    private void sealSymmetricChunk(boolean isEncrypted) throws StatusCodeException {
        byte[] encrypted, decrypted;
        int ln, pp, ppp, n;
        // Offset 4 still holds the sequence header start that writeSecurityHeader wrote;
        // encryption covers everything from there onward.
        int ps = chunkBuffer.getInt(4);
        if (isEncrypted) {
            // Padding makes the sequence header, body, padding-size byte, padding and MAC a whole
            // number of cipher blocks. Example: a 108-byte region with a 20-byte MAC gives
            // 108+1+20 = 129, and 129 % 16 = 1, so 15 padding bytes follow the size byte and the
            // encrypted region is 144 bytes. When the sum is already a multiple, only the size
            // byte 0 is added.
            ln = (chunkBuffer.position() - ps) + 1;
            // Account for length of message signature also to be added
            ln += macLength;
            ppp = blockSize - (ln % blockSize);
            if (ppp == blockSize)
                ppp = 0;
            // Every padding byte, including the leading one, holds the padding count, which
            // verifySymmetricChunk reads back from the byte before the MAC.
            chunkBuffer.put((byte) (ppp & 0xff));
            for (pp = 0; pp < ppp; pp++) {
                chunkBuffer.put((byte) (ppp & 0xff));
            }
        }

        // The chunk size is final before the MAC is computed because the HMAC covers the header.
        // CBC without padding keeps the length, so position plus macLength is the size on the
        // wire.
        chunkBuffer.putInt(4, chunkBuffer.position() + macLength);
        // The MAC covers the whole plaintext chunk from offset 0, header included; HMac doFinal
        // resets it for the next chunk.
        sendHmac.update(chunkBuffer.array(), 0, chunkBuffer.position());
        byte[] sig = new byte[macLength];
        n = sendHmac.doFinal(sig, 0);
        chunkBuffer.put(sig);

        // Encryption runs in place over the region from the sequence header through the MAC, which
        // the padding made block-aligned. BufferedBlockCipher doFinal resets the cipher, so each
        // chunk starts again from the IV set in deriveKeys.
        if (isEncrypted) {
            try {
                int epos = chunkBuffer.position();
                // Copy from chunk buffer to decryption buffer
                // (not necessarily page aligned)
                ((Buffer) chunkBuffer).position(ps);
                ln = epos - ps;
                decrypted = new byte[ln];
                chunkBuffer.get(decrypted);
                ((Buffer) chunkBuffer).position(ps);
                encrypted = new byte[ln];
                n = encryptCipher.processBytes(decrypted, 0, ln, encrypted, 0);
                encryptCipher.doFinal(encrypted, n);
                chunkBuffer.put(encrypted); // Copy back encrypted data
            } catch (InvalidCipherTextException e) {
                throw new StatusCodeException(127);
            }
        }
    }

    /**
     * Decrypts the chunk in place when needed, checks its trailing MAC and returns the offset
     * where the body ends. size is the total chunk length from the header, and the entry position,
     * the start of the sequence header, is restored on return.
     */
    private int verifySymmetricChunk(boolean isEncrypted, int size) throws StatusCodeException {
        int n, pz, pos = chunkBuffer.position();
        if (isEncrypted) {
            // Copy from chunk buffer to decryption buffer
            // (not necessarily page aligned)
            n = size - chunkBuffer.position();
            byte[] decrypted = new byte[n];
            try {
                int count = decryptCipher.processBytes(chunkBuffer.array(), pos, n, decrypted, 0);
                decryptCipher.doFinal(decrypted, count);
            } catch (InvalidCipherTextException e1) {
                throw new StatusCodeException(130);
            }
            ((Buffer) chunkBuffer).position(pos);
            chunkBuffer.put(decrypted);
        }
        // Compute hash value of received data excluding signature
        // using recv hashing algorithm into newSig
        size -= macLength;
        ((Buffer) chunkBuffer).position(size); // Set to hash position and read it
        byte[] oldSig = new byte[macLength];
        chunkBuffer.get(oldSig);
        byte[] newSig = new byte[macLength];
        receiveHmac.update(chunkBuffer.array(), 0, size);
        int count = receiveHmac.doFinal(newSig, 0);

        for (n = 0; n < macLength; n++) {
            if (oldSig[n] != newSig[n]) {
                throw new StatusCodeException(122);
            }
        }
        // Return decrypted and hash-stripped buffer size
        if (isEncrypted) {
            ((Buffer) chunkBuffer).position(size - 1);
            int pib = chunkBuffer.get(); // Get padding
            pz = size - pib - 1; // Chunk length with padding stripped
        } else {
            pz = size; // Chunk buffer size with hash-stripped
        }
        ((Buffer) chunkBuffer).position(pos); // Back to beginning of chunk
        return pz;
    }

    /**
     * Pads, signs with the local private key and, when asked, RSA-encrypts the chunk in place; the
     * signature length is counted as 256 bytes throughout.
     */
    private void sealAsymmetricChunk(boolean isEncrypted) throws StatusCodeException {
        // ps is the end of the asymmetric security header, where encryption starts.
        int ps = chunkBuffer.getInt(4);
        int blkIn = 256, blkOut = 256, ppp, pp, ln, limit = 0;
        if (isEncrypted) {
            RSAPublicKey pubkey = (RSAPublicKey) serverCertificate.getPublicKey();
            RSAKeyParameters keys = new RSAKeyParameters(false, pubkey.getModulus(), pubkey.getPublicExponent());
            asymmetricCipher.init(true, keys);
            blkIn = asymmetricCipher.getInputBlockSize();
            blkOut = asymmetricCipher.getOutputBlockSize();
            // Padding is sized so that the plaintext region, the padding-size byte, the padding
            // and the 256-byte signature fill whole RSA input blocks; each input block becomes one
            // output block.
            ln = (chunkBuffer.position() - ps) + 1;
            ln += 256; // Account for size of signature also to be added
            ppp = blkIn - (ln % blkIn);
            if (ppp == blkIn)
                ppp = 0;
            chunkBuffer.put((byte) (ppp & 0xff));
            for (pp = 0; pp < ppp; pp++)
                chunkBuffer.put((byte) (ppp & 0xff));
            // limit is the chunk size after encryption. Example: with a 245-byte input block and a
            // 256-byte output block, a 208-byte region gives 208+1+256 = 465, 25 padding bytes and
            // two blocks, so the chunk becomes ps + 512 bytes.
            limit = ps + ((ln + ppp) / blkIn) * blkOut;
        } else {
            // Without encryption, the chunk only grows by the signature.
            limit = chunkBuffer.position() + 256;
        }

        // New chunk length, as it will be after signing and encryption
        chunkBuffer.putInt(4, limit);

        // The size field already holds the length after encryption when the signature is computed,
        // because the signature covers the header exactly as it travels.
        RSAPrivateKey prikey;
        prikey = (RSAPrivateKey) localCredentials.getPrivateKey();
        RSAKeyParameters keyz = new RSAKeyParameters(true, prikey.getModulus(), prikey.getPrivateExponent());
        try {
            // The signature covers the chunk from offset 0, header included, up to its current
            // end.
            asymSigner.init(true, keyz);
            asymSigner.update(chunkBuffer.array(), 0, chunkBuffer.position());
            byte[] sign = asymSigner.generateSignature();
            chunkBuffer.put(sign);

        } catch (CryptoException e) {
            throw new StatusCodeException(120);
        }
        // The region is copied out and written back from ps one block at a time. Output blocks are
        // longer than input blocks, so the chunk grows to limit; the loop relies on the region
        // being whole input blocks, which the padding arithmetic gives when the signature is 256
        // bytes.
        if (isEncrypted) {
            try {
                int epos = chunkBuffer.position();
                ln = epos - ps;
                ((Buffer) chunkBuffer).position(ps);
                byte[] decrypted = new byte[ln];
                chunkBuffer.get(decrypted);
                ((Buffer) chunkBuffer).position(ps);
                for (int offset = 0; offset < ln; offset += blkIn) {
                    byte[] encrypted = asymmetricCipher.processBlock(decrypted, offset, blkIn);
                    chunkBuffer.put(encrypted);
                }
            } catch (InvalidCipherTextException e1) {
                throw new StatusCodeException(127);
            }
        }
    }

    /**
     * Decrypts with the local private key when needed, verifies the last 256 bytes as the server's
     * signature over everything before them, and returns where the body ends. The entry position,
     * the start of the sequence header, is restored on return.
     */
    private int verifyAsymmetricChunk(boolean isEncrypted, int size) throws StatusCodeException {
        if (isEncrypted) {
            RSAPrivateKey prikey = (RSAPrivateKey) localCredentials.getPrivateKey();
            RSAKeyParameters keys = new RSAKeyParameters(true, prikey.getModulus(), prikey.getPrivateExponent());
            asymmetricCipher.init(false, keys);
            int blkIn = asymmetricCipher.getInputBlockSize();
            int increment = 0, rem = size - chunkBuffer.position();
            int pos = chunkBuffer.position();
            byte[] decrypted = new byte[rem];
            chunkBuffer.get(decrypted);
            ((Buffer) chunkBuffer).position(pos);
            // The ciphertext is taken in input-block steps, and the last step jumps by the rest so
            // the loop ends. The shorter plaintext blocks are written back one after another from
            // pos, so the decrypted chunk ends where the position stops.
            for (int offset = 0; offset < rem; offset += increment) {
                if (offset + blkIn < rem) {
                    increment = blkIn; // Not yet the last block
                } else {
                    increment = rem; // Last block
                }
                try {
                    byte[] encrypted = asymmetricCipher.processBlock(decrypted, offset, blkIn);
                    chunkBuffer.put(encrypted);
                } catch (InvalidCipherTextException e1) {
                    throw new StatusCodeException(127);
                }
            }
            size = chunkBuffer.position();
            ((Buffer) chunkBuffer).position(pos);
        }
        int pos = chunkBuffer.position();
        // The signature is the final 256 bytes of the plaintext chunk. The header bytes it covers
        // still carry the ciphertext size, the same value the sender wrote before signing.
        int base = size - 256;
        ((Buffer) chunkBuffer).position(base);
        byte[] signature = new byte[256];
        chunkBuffer.get(signature); // Get sig. Position left at signature

        RSAPublicKey pubkey = (RSAPublicKey) serverCertificate.getPublicKey();
        RSAKeyParameters theKeyz = new RSAKeyParameters(false, pubkey.getModulus(), pubkey.getPublicExponent());

        asymSigner.init(false, theKeyz);
        asymSigner.update(chunkBuffer.array(), 0, base);
        boolean rslt = asymSigner.verifySignature(signature);

        if (!rslt) {
            throw new StatusCodeException(122);
        }

        // Chunk length with padding stripped (ends with base because of padding)
        if (isEncrypted) {
            ((Buffer) chunkBuffer).position(base - 1);
            // The byte before the signature holds the padding count, so the body ends that many
            // bytes plus one earlier.
            int padding = chunkBuffer.get(); // Get padding
            base = base - padding - 1;
        }
        ((Buffer) chunkBuffer).position(pos);
        return base;
    }

    /**
     * Returns the two arrays joined in order, or null when either one is null.
     */
    private byte[] concatBytes(byte[] arr1, byte[] arr2) {
        if (arr1 == null || arr2 == null) {
            return null;
        } else {
            ByteBuffer buffer = ByteBuffer.allocate(arr1.length + arr2.length);
            buffer.put(arr1);
            buffer.put(arr2);
            return buffer.array();
        }
    }

    /**
     * Opens a TCP connection to host and port with a fixed 20-second connect timeout and the given
     * read timeout in milliseconds, where 0 waits without limit. Nagle's algorithm is disabled so
     * small chunks go out at once. A failure closes any half-made socket, clears the streams and
     * throws; socketOpen becomes true only on success.
     */
    private void connect4(int timeout) throws StatusCodeException {
        InetSocketAddress addr = new InetSocketAddress(host, port);
        socketOpen = false;
        socket = null;
        input = null;
        output = null;
        try {
            socket = new Socket();
            socket.connect(addr, 20000);
            socket.setTcpNoDelay(true);
            socket.setSoTimeout(timeout);
            input = new DataInputStream(socket.getInputStream());
            output = new DataOutputStream(socket.getOutputStream());
        } catch (IOException e) {
            if (socket != null) { // Clean up fragmented connect
                try {
                    socket.close();
                    socket = null;
                    input = null;
                    output = null;
                } catch (IOException e1) {
                }
            }
            throw new StatusCodeException(100);
        }
        socketOpen = true;
    }

    /**
     * Closes the socket and streams only if connect4 succeeded earlier. Close errors are ignored,
     * and every field is cleared in finally, so a later connect4 starts from nothing.
     */
    private void disconnect() {
        if (socketOpen) {
            try {
                if (socket != null) {
                    socket.close();
                }
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e1) {
            } finally {
                socketOpen = false;
                input = null;
                output = null;
                socket = null;
            }
        }
    }

    /*
     * Writes the chunk header placeholder, the channel id and either the asymmetric or the symmetric
     * security header; returns the header length.
     */
    private int writeSecurityHeader(boolean isAsymmetricSecurity) throws StatusCodeException {
        ((Buffer) headerBuffer).rewind();
        // The type and size are placeholders: sendMessage writes the type for each chunk, and
        // offset 4 is reused below.
        headerBuffer.putInt(0); // Chunk type placeholder
        headerBuffer.putInt(0); // Chunk size placeholder
        headerBuffer.putInt(channelId); // Channel Id
        if (isAsymmetricSecurity) {
            // The policy URI is the fixed prefix plus the suffix for the current mode, so mode 5
            // yields the #Basic256 policy.
            String polx = "http://opcfoundation.org/UA/SecurityPolicy" + getPolicyUri(securityMode);
            byte[] pol = polx.getBytes();
            headerBuffer.putInt(pol.length); // Security Policy URI

            headerBuffer.put(pol);
            // The sender certificate is sent only in secured modes and only when the credentials
            // hold one; -1 marks it as absent.
            if (securityMode != 0 && localCredentials.getCertificateBytes() != null) {
                headerBuffer.putInt(localCredentials.getCertificateBytes().length); // Sender Certificate
                headerBuffer.put(localCredentials.getCertificateBytes());
            } else {
                headerBuffer.putInt(-1);
            }
            if (securityMode != 0) {
                // This is the hash of the remote host's certificate,
                // which in this case is the certificate saved at the client
                // when the endpoint for the service was selected:
                // SHA1(serverCertificate)
                try {
                    // The thumbprint is the SHA-1 of the endpoint's payload, which holds the
                    // server certificate bytes, so setEndpoint must run before a secured channel
                    // opens.
                    byte[] thumb = MessageDigest.getInstance("SHA-1").digest(serverEndpoint.getPayload());
                    if (thumb != null) {
                        headerBuffer.putInt(thumb.length);
                        headerBuffer.put(thumb); // Receiver Certificate Thumbprint
                    } else {
                        headerBuffer.putInt(-1);
                    }
                } catch (NoSuchAlgorithmException e) {
                    throw new StatusCodeException(120);
                }
            } else {
                headerBuffer.putInt(-1);
            }

        } else { // Symmetric algorithm security
            // Symmetric chunks carry only the token id from the last OpenSecureChannel reply.
            headerBuffer.putInt(securityTokenId);
        }
        // Offset 4 records where the sequence header begins, 16 for a symmetric header, and the
        // seal methods take that as the start of encryption. The 8 placeholder bytes after it are
        // filled per chunk, so 24 is returned in that case.
        headerBuffer.putInt(4, headerBuffer.position()); // Chunk size
        headerBuffer.putInt(0); // Sequence number--placeholder
        headerBuffer.putInt(0); // Request ID

        return headerBuffer.position(); // Active position after header
    }

    /**
     * Rewinds messageBuffer and writes the common request header, so earlier content is
     * overwritten and the service's own fields start at the returned position. Requests made
     * before a session exists pass false and send two zero bytes in place of the authentication
     * token.
     */
    private int writeRequestHeader(int token, boolean useAuthTokenOnly) {
        ((Buffer) messageBuffer).rewind();
        new NodeId(0, token).write(messageBuffer);
        if (useAuthTokenOnly) {
            authenticationToken.write(messageBuffer);
        } else {
            messageBuffer.putShort((short) 0);
        }

        messageBuffer.putLong(currentTimestamp()); // Request Timestamp
        // With sequenceNumber 5, the request handle is 5 and sendMessage stamps 6 into the chunks.
        messageBuffer.putInt(sequenceNumber++);    // Request handle
        messageBuffer.putInt(0);                   // Returns diagnostics
        messageBuffer.putInt(-1);                  // Audit entry ID
        messageBuffer.putInt(0);                   // Timeout Hint
        messageBuffer.put((byte) 0);
        messageBuffer.put((byte) 0);
        messageBuffer.put((byte) 0);

        return messageBuffer.position();
    }

    /**
     * Fills a new array from the shared SecureRandom; a length of 0 gives an empty array, as in
     * mode 0 where encryptionKeyLength is 0.
     */
    private byte[] randomBytes(int length) {
        byte[] retval = new byte[length];
        random.nextBytes(retval);
        return retval;
    }

    /**
     * Returns the first subject alternative name of type 6, the URI type, or an empty string when
     * parsing fails or no entry has that type.
     */
    private String getCertificateUri(X509Certificate cert) {
        Collection<List<?>> data;
        String retval = "";
        try {
            data = cert.getSubjectAlternativeNames();
        } catch (CertificateParsingException e) {
            return retval;
        }
        // First subject alternative name of type URI (6)
        for (List<?> name : data) {
            if (name.get(0) instanceof Integer) {
                Integer i = (Integer) (name.get(0));
                if (i == 6) {
                    retval = (String) (name.get(1));
                    break;
                }
            }
        }

        return retval;
    }

    /**
     * Maps a user token policy URI to a new RSA encoding by its suffix. A null URI falls back to
     * the channel's cipher, and #None or an unknown suffix gives null. Suffixes are matched whole,
     * so #Basic256 does not match a URI ending in #Basic256Sha256.
     */
    private AsymmetricBlockCipher createAsymmetricCipher(String securityPolicy) {
        if (null == securityPolicy) {
            return asymmetricCipher;
        }
        if (securityPolicy.endsWith("#None")) {
            return null;
        } else if (securityPolicy.endsWith("#Basic128Rsa15")) {
            return new PKCS1Encoding(new RSAEngine());
        } else if (securityPolicy.endsWith("#Basic256")) {
            return new OAEPEncoding(new RSAEngine(), new SHA1Digest());
        } else if (securityPolicy.endsWith("#Basic256Sha256")) {
            return new OAEPEncoding(new RSAEngine(), new SHA1Digest());
        } else {
            return null;
        }
    }

    /**
     * Uses the same suffix mapping to give the encryption algorithm URI that is sent beside an
     * encrypted password.
     */
    private String getAsymEncryptionUri(String securityPolicy) {
        if (null == securityPolicy) {
            return asymEncryptionUri;
        }
        if (securityPolicy.endsWith("#None")) {
            return null;
        } else if (securityPolicy.endsWith("#Basic128Rsa15")) {
            return "http://www.w3.org/2001/04/xmlenc#rsa-1_5";
        } else if (securityPolicy.endsWith("#Basic256")) {
            return "http://www.w3.org/2001/04/xmlenc#rsa-oaep";
        } else if (securityPolicy.endsWith("#Basic256Sha256")) {
            return "http://www.w3.org/2001/04/xmlenc#rsa-oaep";
        } else {
            return null;
        }
    }

    /**
     * Uses the same suffix mapping to give the signature algorithm URI that accompanies a user
     * token signature.
     */
    private String getAsymSignatureUri(String securityPolicy) {
        if (null == securityPolicy) {
            return asymSignatureUri;
        }
        if (securityPolicy.endsWith("#None")) {
            return null;
        } else if (securityPolicy.endsWith("#Basic128Rsa15")) {
            return "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
        } else if (securityPolicy.endsWith("#Basic256")) {
            return "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
        } else if (securityPolicy.endsWith("#Basic256Sha256")) {
            return "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
        } else {
            return null;
        }
    }

    /**
     * Uses the same suffix mapping to give the signer for a user token signature; a null policy
     * reuses the channel's signer instance.
     */
    private Signer createAsymSigner(String securityPolicy) {
        if (null == securityPolicy) {
            return asymSigner;
        }

        if (securityPolicy.endsWith("#None")) {
            return null;
        } else if (securityPolicy.endsWith("#Basic128Rsa15")) {
            return new RSADigestSigner(new SHA1Digest());
        } else if (securityPolicy.endsWith("#Basic256")) {
            return new RSADigestSigner(new SHA1Digest());
        } else if (securityPolicy.endsWith("#Basic256Sha256")) {
            return new RSADigestSigner(new SHA256Digest());
        } else {
            return null;
        }
    }

    /**
     * Tries 1, 2, 3 and more chunks until the header, an equal share of the body and the per-chunk
     * trailer allowance fit below remoteMaxChunkSize, and fails beyond 100 chunks. The allowance
     * is the MAC or a 256-byte signature, plus one cipher block or another 256 bytes in modes 4 to
     * 6. Example: header 24, body 20000, allowance 20+16 and a limit of 8192 fail at 1 and 2
     * chunks (10060) and fit at 3 (6726). While remoteMaxChunkSize is still 0, no count fits, so
     * the call always throws.
     */
    private int computeChunkCount(int headerSize, int messageSize, boolean isAsymmetricSecurity) throws StatusCodeException {
        int chunkcount = 0, mas = 0, sigsize = 0;
        if (securityMode != 0) {
            mas = isAsymmetricSecurity ? 256 : macLength;
            sigsize = mas;
            if (securityMode >= 4) {
                sigsize += isAsymmetricSecurity ? 256 : blockSize;
            }
        }
        do {
            chunkcount++;
            if (chunkcount > 100) {
                throw new StatusCodeException(121);
            }
        } while ((headerSize + (messageSize / chunkcount) + sigsize) >= remoteMaxChunkSize);
        return chunkcount;
    }

    /**
     * Returns keyLength bytes of the P_hash expansion of the secret and seed, using macAlgorithm,
     * starting at keyPos.
     */
    private byte[] pHash(byte[] secret, byte[] seed, int keyPos, int keyLength) throws StatusCodeException {
        // A null secret or a negative position or length is rejected, while a null seed returns
        // null instead of throwing.
        if ((secret == null) || (keyPos < 0) || (keyLength < 0)) {
            throw new StatusCodeException(125);
        }
        if (seed == null) {
            return null;
        }
        byte[] rt = null;
        Mac hmac = null;
        SecretKeySpec signingKey = new SecretKeySpec(secret, macAlgorithm);
        try {
            hmac = Mac.getInstance(macAlgorithm);
            hmac.init(signingKey);
        } catch (NoSuchAlgorithmException e1) {
            throw new StatusCodeException(120);
        } catch (InvalidKeyException e) {
            throw new StatusCodeException(120);
        }

        // output starts as A(1), the HMAC of the seed, and results holds A(i) followed by the seed
        // for each block.
        hmac.update(seed);
        byte[] output = hmac.doFinal();

        byte[] results = new byte[hmac.getMacLength() + seed.length];
        System.arraycopy(output, 0, results, 0, output.length);
        System.arraycopy(seed, 0, results, output.length, seed.length);
        rt = new byte[keyLength];
        int ofs = 0;

        // Each pass computes HMAC(A(i) + seed), copies bytes from keyPos onward, moves keyPos back
        // by one block and advances A(i). Example with 20-byte SHA-1 blocks, keyPos 32 and length
        // 16: block 1 is skipped and keyPos becomes 12, block 2 gives bytes 12 to 19, and block 3
        // gives bytes 0 to 7. The do-while runs at least once, so a length of 0 still computes one
        // block.
        do {
            hmac.update(results);
            byte[] block = hmac.doFinal();
            if (keyPos < block.length) {
                int s = keyPos;
                while ((ofs < keyLength) && (s < block.length)) {
                    rt[ofs++] = block[s++];
                }
            }
            // When keyPos equals the block length, nothing was copied and the next block starts at
            // 0, which the else branch also gives.
            if (keyPos > block.length) {
                keyPos -= block.length;
            } else {
                keyPos = 0;
            }
            hmac.update(output);
            output = hmac.doFinal();
            System.arraycopy(output, 0, results, 0, output.length);
        } while (ofs < keyLength);
        return rt;
    }

    /**
     * Formats one random long as 16 hex digits and keeps the last length of them, so length must
     * be at most 16; the uppercase flag changes only the letter case.
     */
    public static String randomHex(int length, boolean uppercase) {
        if (uppercase) {
            return String.format("%16X", new Random().nextLong()).substring(16 - length);
        } else {
            return String.format("%16x", new Random().nextLong()).substring(16 - length);
        }
    }

    /**
     * Ranks policy URIs by suffix, from 0 for #None to 30 for #Basic256Sha256, with null and
     * unknown URIs at -10 below all of them. activateSession refuses certificate tokens whose
     * policy ranks 0 or lower on an unsecured channel.
     */
    final int getPolicyStrength(String policyUri) {
        if (policyUri == null)
            return -10;
        if (policyUri.endsWith("#None")) {
            return 0;
        } else if (policyUri.endsWith("#Basic128Rsa15")) {
            return 10;
        } else if (policyUri.endsWith("#Basic256")) {
            return 20;
        } else if (policyUri.endsWith("#Basic256Sha256")) {
            return 30;
        } else
            return -10;
    }

    /**
     * Connects and performs the hello and acknowledge exchange, storing the server's receive
     * buffer size as remoteMaxChunkSize for chunking; it must precede openSecureChannel.
     */
    public void sendHello(int timeout) throws StatusCodeException {
        ((Buffer) chunkBuffer).rewind();
        connect4(timeout);
        ((Buffer) chunkBuffer).rewind();
        chunkBuffer.putInt(0x464C4548); // "HELF" HELLO Final chunk
        // The size is the 8 header bytes, five ints and the URL's length prefix, 32 in all, plus
        // the URL bytes, so a 30-byte URL gives 62.
        chunkBuffer.putInt(32 + endpointUrl.getBytes().length); // chunk size
        chunkBuffer.putInt(1); // Protocol version
        // The limits announced are this object's own buffer capacities, matching the 16384-byte
        // cap applied when chunk sizes are read.
        chunkBuffer.putInt(chunkBuffer.capacity()); // Receive buffer size
        chunkBuffer.putInt(chunkBuffer.capacity()); // Send buffer size
        chunkBuffer.putInt(messageBuffer.capacity()); // Max message size
        chunkBuffer.putInt(120); // Chunk count

        chunkBuffer.putInt(endpointUrl.getBytes().length); // Endpoint URL
        chunkBuffer.put(endpointUrl.getBytes());
        try {
            // Send HEL
            output.write(chunkBuffer.array(), 0, chunkBuffer.position());
            output.flush();

            // rewind and expect ACK channel response
            ((Buffer) chunkBuffer).rewind();
            // Any type other than an acknowledge fails; the size is then capped and checked as in
            // sendMessage before the rest is read.
            input.readFully(chunkBuffer.array(), 0, 4);
            if (chunkBuffer.getInt() != 0x464B4341) { // "ACKF" acknowledge chunk
                throw new StatusCodeException(111);
            }
            // Receive ACK response
            input.readFully(chunkBuffer.array(), 4, 4); // Get chunk size
            int rem = chunkBuffer.getInt();
            if (rem > 16384)
                rem = 16384;
            if (rem < 8) {
                throw new StatusCodeException(111);
            }
            input.readFully(chunkBuffer.array(), 8, rem - 8); // Get remainder
            // of packet
            chunkBuffer.getInt(); // Protocol version
            // Only the receive buffer size is kept; the other fields are read just to move past
            // them.
            int maxChunkLength = chunkBuffer.getInt(); // Receive buffer size
            int i1 = chunkBuffer.getInt(); // Send buffer size
            chunkBuffer.getInt(); // Max message size
            chunkBuffer.getInt(); // Max chunk count
            remoteMaxChunkSize = maxChunkLength;
        } catch (IOException e) {
            throw new StatusCodeException(112);
        }
    }

    /*
     * Opens the secure channel, or reissues its token when renewing, and derives the symmetric keys
     * from the exchanged nonces when security is used.
     */
    public void openSecureChannel(boolean areRenewing) throws StatusCodeException {
        // A fresh open resets the counters and drops the session token. A renewal keeps the
        // channel id, token id and counters, so the new token applies to the running channel.
        if (!areRenewing) {
            requestId = 1;
            channelId = 0;
            securityTokenId = 0;
            sequenceNumber = 0;
            authenticationToken = null;
        }

        // A new local nonce is drawn every time. Its length follows the encryption key length, so
        // it is empty in mode 0, where no nonce is sent.
        renewalNonce = randomBytes(encryptionKeyLength);
        connected = false;
        writeSecurityHeader(true);
        writeRequestHeader(446, false); // OpenSecureChannelRequest
        messageBuffer.putInt(1); // Protocol version
        messageBuffer.putInt(areRenewing ? 1 : 0); // Request type - issue or renew
        messageBuffer.putInt(getModeCode(securityMode)); // Security mode
        if (securityMode != 0) {
            messageBuffer.putInt(renewalNonce.length); // Nonce
            messageBuffer.put(renewalNonce);
        } else {
            messageBuffer.putInt(-1); // Nonce null
        }
        // Requested token lifetime
        if (securityMode != 0) {
            // The requested lifetime is 900000 ms when secured and 3600000 ms otherwise; the
            // lifetime in the server's reply is the one stored.
            messageBuffer.putInt(15 * 60 * 1000); // 15 minutes when secured
        } else {
            messageBuffer.putInt(60 * 60 * 1000); // 60 minutes without security
        }

        // For Asymmetric issue and response parts of transaction
        sendMessage(0x4E504F, true);
        // After the response header the reply carries the protocol version, channel id, token id,
        // creation time, lifetime and server nonce; the ids replace the ones written into every
        // later header.
        readResponseHeader();
        int stat;
        stat = messageBuffer.getInt(); // Protocol version
        channelId = messageBuffer.getInt(); // Secure channel ID
        securityTokenId = messageBuffer.getInt(); // Security token ID
        messageBuffer.getLong(); // Token created timestamp
        tokenLifetime = messageBuffer.getInt(); // Token lifetime in milliseconds
        int secp = messageBuffer.getInt(); // Server nonce size
        // Keys are derived only when the reply has a nonce and the mode is secured, and each
        // renewal derives a fresh set from the new pair of nonces.
        if (secp > 0) {
            serverNonce = readBytes(messageBuffer, secp); // Get server nonce
            if (securityMode != 0)
                deriveKeys();
        }

        // Calculate when this token must be renewed
        tokenRenewTime = System.currentTimeMillis() + (long) (tokenLifetime * 0.75);
        // The renewal time was set to three quarters of the granted lifetime, for example 675000
        // ms after this point for a 900000 ms token; readValues checks it before each read.
        connected = true;
    }

    /**
     * Reads the values of the given ids into results, whose length must equal the count the server
     * returns. It is the only service here that renews the channel token once the renewal time has
     * passed.
     */
    public void readValues(ReadValueId[] rvids, Variant[] results) throws StatusCodeException {
        if (authenticationToken == null) {
            throw new StatusCodeException(115);
        }
        if (System.currentTimeMillis() > tokenRenewTime) {
            openSecureChannel(true);
        }
        writeSecurityHeader(false);
        writeRequestHeader(631, true); // ReadRequest
        // The maximum age of 500 ms and the timestamps selector 3 are fixed for every read.
        messageBuffer.putDouble(500.0); // Max staleness - For cache
        messageBuffer.putInt(3); // Timestamps to return
        int count = rvids.length;
        messageBuffer.putInt(count);
        for (ReadValueId val : rvids) {
            val.write(messageBuffer);
        }
        sendMessage(0x47534D, false);
        readResponseHeader();
        count = messageBuffer.getInt();
        // A result count different from results.length fails before any value is parsed.
        if (count != results.length) {
            throw new StatusCodeException(108);
        }
        Variant val;
        for (int x = 0; x < count; x++) {
            val = new Variant(messageBuffer);
            results[x] = val;
        }
        // A trailing array length after the values is read and discarded.
        messageBuffer.getInt();
    }

    /**
     * Sends the ids as one counted array and fills out with as many NodeIds as the reply holds, so
     * out must match that count. Unlike readValues, it does not renew the channel token first.
     */
    public void resolveNodeIds(NodeId[] in, NodeId[] out) throws StatusCodeException {
        if (authenticationToken == null) {
            throw new StatusCodeException(115);
        }
        writeSecurityHeader(false);
        writeRequestHeader(560, true);
        int count = in.length;
        messageBuffer.putInt(count);
        for (NodeId nid : in) {
            nid.write(messageBuffer);
        }
        sendMessage(0x47534D, false);
        readResponseHeader();
        count = messageBuffer.getInt();
        if (count != out.length) {
            throw new StatusCodeException(108);
        }
        for (int x = 0; x < count; x++) {
            NodeId node = new NodeId(messageBuffer);
            out[x] = node;
        }
        messageBuffer.getInt();
    }

    /**
     * Stores the endpoint and replaces serverCertificate with the parsed payload when there is
     * one; a null payload keeps the certificate already held.
     */
    public void setEndpoint(BrowseEntry endpoint) {
        serverEndpoint = endpoint;
        byte[] bytes = endpoint.getPayload();
        if (bytes != null) {
            serverCertificate = CertificateManager.parseCertificate(bytes);
        }
    }

    /**
     * Selects the algorithm set for a mode from 0 to 6 and stores the credentials. This creates
     * only fresh objects, and their keys come later from deriveKeys. Mode 0 sets every algorithm
     * field to null or empty, so no signing or encryption path may run in it.
     */
    public void setSecurityPolicy(int policy, CertificateManager credentials) throws StatusCodeException {
        if (credentials == null && policy != 0) {
            // Every secured mode needs local credentials for the sender certificate and the
            // private key.
            throw new StatusCodeException(132);
        }
        localCredentials = credentials;
        securityMode = policy;
        switch (policy) {
            case 0:
                asymmetricCipher = null;
                asymSigner = null;
                encryptCipher = null;
                decryptCipher = null;
                sendHmac = null;
                receiveHmac = null;
                macAlgorithm = "";
                macLength = 0; // 20 or 32
                signingKeyLength = 0;
                encryptionKeyLength = 0;
                blockSize = 0;
                asymSignatureUri = "";
                asymEncryptionUri = "";
                break;
            case 4:
            case 1:
                asymmetricCipher = new PKCS1Encoding(new RSAEngine());
                asymSigner = new RSADigestSigner(new SHA1Digest());
                // Outgoing and incoming CBC ciphers are separate instances, so their chaining
                // state never mixes.
                encryptCipher = new BufferedBlockCipher(new CBCBlockCipher(new RijndaelEngine()));
                decryptCipher = new BufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
                sendHmac = new HMac(new SHA1Digest());
                receiveHmac = new HMac(new SHA1Digest());
                macAlgorithm = "HmacSHA1";
                macLength = 20; // 20 or 32
                signingKeyLength = 16;
                encryptionKeyLength = 16;
                blockSize = 16;
                asymSignatureUri = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
                asymEncryptionUri = "http://www.w3.org/2001/04/xmlenc#rsa-1_5";
                break;
            case 5:
            case 2:
                asymmetricCipher = new OAEPEncoding(new RSAEngine(), new SHA1Digest());
                asymSigner = new RSADigestSigner(new SHA1Digest());
                encryptCipher = new BufferedBlockCipher(new CBCBlockCipher(new RijndaelEngine()));
                decryptCipher = new BufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
                sendHmac = new HMac(new SHA1Digest());
                receiveHmac = new HMac(new SHA1Digest());
                macAlgorithm = "HmacSHA1";
                macLength = 20; // 20 or 32
                // Modes 2 and 5 derive a 24-byte signing key and a 32-byte encryption key through
                // HMAC-SHA1 expansion.
                signingKeyLength = 24;
                encryptionKeyLength = 32;
                blockSize = 16;
                asymSignatureUri = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
                asymEncryptionUri = "http://www.w3.org/2001/04/xmlenc#rsa-oaep";
                break;
            case 6:
            case 3:
                asymmetricCipher = new OAEPEncoding(new RSAEngine(), new SHA1Digest());
                asymSigner = new RSADigestSigner(new SHA256Digest());
                encryptCipher = new BufferedBlockCipher(new CBCBlockCipher(new RijndaelEngine()));
                decryptCipher = new BufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
                sendHmac = new HMac(new SHA256Digest());
                receiveHmac = new HMac(new SHA256Digest());
                macAlgorithm = "HmacSHA256";
                macLength = 32; // 20 or 32
                signingKeyLength = 32;
                encryptionKeyLength = 32;
                blockSize = 16;
                asymSignatureUri = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
                asymEncryptionUri = "http://www.w3.org/2001/04/xmlenc#rsa-oaep";
                break;
        }
    }

    /**
     * Sends the ids as a counted array and only checks the response header; nothing else in the
     * reply is read.
     */
    public void deleteNodeIds(NodeId[] in) throws StatusCodeException {
        if (authenticationToken == null) {
            throw new StatusCodeException(115);
        }
        writeSecurityHeader(false);
        writeRequestHeader(566, true);
        int count = in.length;
        messageBuffer.putInt(count);
        for (NodeId nid : in) {
            nid.write(messageBuffer);
        }
        sendMessage(0x47534D, false);
        readResponseHeader();
    }

    /**
     * Sends the values as a counted array and copies one int per reply entry into out, whose
     * length must equal the returned count; the trailing array length is discarded.
     */
    public void queryIntResults(WriteValue[] in, int[] out) throws StatusCodeException {
        if (authenticationToken == null) {
            throw new StatusCodeException(115);
        }
        writeSecurityHeader(false);
        writeRequestHeader(673, true);
        int count = in.length;
        messageBuffer.putInt(count);
        for (WriteValue val : in) {
            val.write(messageBuffer);
        }
        sendMessage(0x47534D, false);
        // read the response
        readResponseHeader();
        int c2 = messageBuffer.getInt();
        if (c2 != out.length) {
            throw new StatusCodeException(108);
        }
        for (int x = 0; x < c2; x++) {
            int val = messageBuffer.getInt();
            out[x] = val;
        }
        messageBuffer.getInt();
    }

    /**
     * Activates the session made by createSession with the endpoint's best user token policy for
     * idType and the credentials for that token. It depends on the server certificate bytes and
     * session nonce from createSession, and it stores the new nonce from the reply for the next
     * activation.
     */
    public void activateSession(int idType, String username, String password, CertificateManager creds)
            throws StatusCodeException {
        byte[] cBytes;
        ArrayList<Reference> refs = serverEndpoint.getReferences();
        ArrayList<Reference> rj = new ArrayList<Reference>();
        // Only policies whose type equals idType qualify. If none does the call fails; otherwise
        // the first element after sorting with the comparator is used.
        for (Reference r : refs) {
            if (r.getType() == idType) {
                rj.add(r);
            }
        }
        if (rj.isEmpty()) {
            throw new StatusCodeException(116);
        }
        Collections.sort(rj, new ReferenceRankComparator(this));
        Reference rf = rj.get(0);
        int policyStrength = getPolicyStrength(rf.getPolicy());
        // Identity type 2 is refused when its policy ranks 0 or lower and the channel is in mode
        // 0, for example a #None policy on an unsecured channel.
        if (idType == 2 && policyStrength <= 0 && securityMode == 0) {
            throw new StatusCodeException(117);
        }
        writeSecurityHeader(false);
        writeRequestHeader(467, true); // ActivateSessionRequest

        // Secured channels write the signature algorithm URI and a signature made with the local
        // private key and the channel's signer; unsecured channels send -1 for both.
        if (securityMode != 0) {
            byte[] dataToSign;
            // Client signature over the server certificate followed by the server session nonce.
            cBytes = asymSignatureUri.getBytes();
            messageBuffer.putInt(cBytes.length); // algorithm
            messageBuffer.put(cBytes);

            RSAPrivateKey privkey = (RSAPrivateKey) localCredentials.getPrivateKey();
            RSAKeyParameters signKey = new RSAKeyParameters(true, privkey.getModulus(), privkey.getPrivateExponent());
            asymSigner.init(true, signKey);

            dataToSign = concatBytes(serverCertificateBytes, sessionServerNonce);
            asymSigner.update(dataToSign, 0, dataToSign.length);
            byte[] sig;
            try {
                sig = asymSigner.generateSignature();
            } catch (CryptoException e) {
                throw new StatusCodeException(120);
            }
            messageBuffer.putInt(sig.length);
            messageBuffer.put(sig);
        } else {
            messageBuffer.putInt(-1);
            messageBuffer.putInt(-1);
        }
        // Two -1 lengths follow, the first for the client software certificates, each marking an
        // absent array.
        messageBuffer.putInt(-1); // List of client software certificates
        messageBuffer.putInt(-1);
        // The user identity token is the last field of the request.
        writeAsymmetricSecurityHeader(rf, username, password, creds);
        sendMessage(0x47534D, false);
        readResponseHeader();
        // The reply's nonce replaces sessionServerNonce, so the next activation or token signature
        // uses the fresh one; two trailing ints are then skipped.
        int ssnl = messageBuffer.getInt();
        if (ssnl > 0) {
            sessionServerNonce = readBytes(messageBuffer, ssnl); // Get server session nonce
        }
        messageBuffer.getInt();
        messageBuffer.getInt();
    }

    /**
     * Browses one node and appends the parsed results to results.
     */
    public void browseNode(NodeId nd, ArrayList<BrowseResult> results) throws StatusCodeException {
        if (authenticationToken == null) {
            throw new StatusCodeException(115);
        }
        writeSecurityHeader(false);
        writeRequestHeader(527, true); // BrowseRequest

        // The fixed fields before the node end with a count of 1, so exactly one node is browsed.
        messageBuffer.putShort((short) 0); // Null ViewId String
        messageBuffer.putLong(0);
        messageBuffer.putInt(0);
        messageBuffer.putInt(0);
        messageBuffer.putInt(1);
        nd.write(messageBuffer);

        messageBuffer.putInt(0);
        messageBuffer.putShort((short) 0);
        messageBuffer.put((byte) 0);
        messageBuffer.putInt(83);
        messageBuffer.putInt(63); // Return all data fields in result
        sendMessage(0x47534D, false);
        readResponseHeader();

        // One result is expected because one node was sent. Its status code fails the call when
        // not 0, and the int after it is skipped before the reference count.
        messageBuffer.getInt(); // item count

        int ecode = messageBuffer.getInt();
        if (ecode != 0) {
            throw new StatusCodeException(ecode);
        }

        messageBuffer.getInt();
        int count = messageBuffer.getInt(); // array size
        for (int x = 0; x < count; x++) {
            BrowseResult result = new BrowseResult(messageBuffer);
            results.add(result);
        }
    }

    /**
     * Sends the close request without waiting for a reply and always disconnects in finally, even
     * when sending fails, so connected is false afterwards either way. Calling it on a channel
     * that never opened fails before anything is sent.
     */
    public void closeSecureChannel() throws StatusCodeException {
        if (!connected) {
            throw new StatusCodeException(115);
        }
        writeSecurityHeader(false);
        writeRequestHeader(452, false); // CloseSecureChannelRequest
        try {
            if (output != null) {
                sendMessage(0x4F4C43, false);
            }
            readResponseHeader();
        } finally {
            connected = false;
            disconnect();
        }
    }

    /**
     * Creates a session on the chosen endpoint and checks the reply against what the client
     * already knows. In secured modes, the server certificate must match the endpoint's
     * certificate and its URI, the endpoint list must equal the one from getEndpoints, and the
     * server signature over the local certificate and client nonce must verify. It stores the
     * authentication token and session nonce that activateSession and the services rely on.
     */
    public void createSession() throws StatusCodeException {
        if (serverEndpoint == null) {
            throw new StatusCodeException(136);
        }
        ArrayList<BrowseEntry> entries = new ArrayList<BrowseEntry>();
        byte[] appUri;
        writeSecurityHeader(false);     // false == symmetric
        writeRequestHeader(461, false); // false == no authentication
        byte[] buffer;
        String host = "";
        try {
            // A failed host lookup leaves the host part empty, so the application URI becomes
            // urn:: followed by the application name.
            host = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        appUri = ("urn:" + host + ":" + applicationName).getBytes();
        messageBuffer.putInt(appUri.length); // AppUri
        messageBuffer.put(appUri);
        messageBuffer.putInt(-1); // Product Uri

        messageBuffer.put((byte) 0); // Application name
        messageBuffer.putInt(1); // Application type - client
        messageBuffer.putInt(-1); // Gateway URL
        messageBuffer.putInt(-1); // Discovery profile URL
        messageBuffer.putInt(-1); // Discovery server URL

        // The server URI and endpoint URL come from the endpoint's browse name and display name.
        buffer = serverEndpoint.getBrowseName().getBytes();
        messageBuffer.putInt(buffer.length); // Server URI
        messageBuffer.put(buffer);

        buffer = serverEndpoint.getDisplayName().getBytes();
        messageBuffer.putInt(buffer.length); // Endpoint URL
        messageBuffer.put(buffer);

        // The session name is random hex in groups of 8, 4, 4, 4, 12 and 8 digits, with only the
        // last group in upper case.
        String nodeId = randomHex(8, false) + "-" + randomHex(4, false) + "-" + randomHex(4, false) + "-"
                + randomHex(4, false) + "-" + randomHex(12, false) + "-" + randomHex(8, true);
        buffer = nodeId.getBytes();
        messageBuffer.putInt(buffer.length); // Session name
        messageBuffer.put(buffer);

        if (securityMode != 0) {
            // 32-byte random client nonce for server authentication
            clientNonce = randomBytes(32);
            messageBuffer.putInt(clientNonce.length); // Client Nonce
            messageBuffer.put(clientNonce);
        } else {
            messageBuffer.putInt(-1); // Client Nonce
        }

        if (securityMode != 0 && localCredentials.getCertificateBytes() != null) {
            messageBuffer.putInt(localCredentials.getCertificateBytes().length); // Client X509 Certificate
            messageBuffer.put(localCredentials.getCertificateBytes());
        } else {
            messageBuffer.putInt(-1);
        }
        // desired maximum timeout value in request
        messageBuffer.putDouble(180000.0);
        // The requested session timeout and the maximum encoded size are fixed values, not derived
        // from the buffer capacities.
        messageBuffer.putInt(15884); // Max request or response encoded data
        sendMessage(0x47534D, false);   //Send CreateSessionRequest
        readResponseHeader();
        // The session id is read past; the authentication token is kept, and the session services
        // check it before running.
        NodeId knid = new NodeId(messageBuffer); // Session ID
        authenticationToken = new NodeId(messageBuffer); // Auth token
        double requestedTimeout = messageBuffer.getDouble(); // timeout double
        int ssnl = messageBuffer.getInt(); // Server Session Nonce
        if (ssnl > 0) {
            sessionServerNonce = readBytes(messageBuffer, ssnl); // Get server session nonce
        }

        int sizex = messageBuffer.getInt(); // Server Certificate
        if (sizex > 0) {
            serverCertificateBytes = readBytes(messageBuffer, sizex);

            X509Certificate cview = CertificateManager
                    .parseCertificate(serverCertificateBytes); // Server certificate

            // In secured modes, the certificate in the reply must parse, the endpoint certificate
            // must be known, their URI subject alternative names must match, and the two
            // certificates must be equal.
            if (securityMode != 0) {
                if (serverCertificate == null || cview == null) {
                    throw new StatusCodeException(138);
                }
                // URI of the certificate of the selected endpoint
                String serverCertId = getCertificateUri(serverCertificate);
                // URI of the certificate from the CreateSession response
                String newCertId = getCertificateUri(cview);
                if ((securityMode != 0) && !serverCertId.equals(newCertId)) {
                    throw new StatusCodeException(137);
                }
            }

            if (securityMode != 0 
                    && !cview.equals(serverCertificate)) {
                throw new StatusCodeException(140);
            }
        }

        // Server endpoints
        readEndpoints(entries);

        // ArrayList.equals compares the lists element by element with BrowseEntry.equals, so a
        // different order also fails; getEndpoints must have run first to fill serverEndpointList.
        if (securityMode != 0) {
            // Compare with the endpoints from GetEndpoints
            if (!serverEndpointList.equals(entries)) {
                throw new StatusCodeException(141);
            }
        }
        
        // The software certificate array and the signature algorithm URI are read past without
        // checks.
        sizex = messageBuffer.getInt(); // List of signed software certificates (NULL)
        if (sizex > 0) {
            byte[] swc = readBytes(messageBuffer, sizex);
        }
        sizex = messageBuffer.getInt(); // Server Signature

        if (sizex > 0) {
            byte[] stype = readBytes(messageBuffer, sizex);
        }
        sizex = messageBuffer.getInt(); // Encoded server Signature              
        // A signature must be absent when unsecured and present when secured; it is then checked
        // with the server's public key over the local certificate followed by clientNonce.
        if (securityMode == 0 && sizex > 0) {
            throw new StatusCodeException(118);
        }
        if (securityMode != 0 && sizex <= 0) {
            throw new StatusCodeException(142);
        }
        if (sizex > 0) {
            byte[] ssig = readBytes(messageBuffer, sizex);

            RSAPublicKey pubkey = (RSAPublicKey) serverCertificate.getPublicKey();
            RSAKeyParameters keyz = new RSAKeyParameters(false, pubkey.getModulus(), pubkey.getPublicExponent());
            // Set the signature algorithm
            asymSigner.init(false, keyz);

            byte[] signedMaterial = concatBytes(localCredentials.getCertificateBytes(), clientNonce);
            asymSigner.update(signedMaterial, 0, signedMaterial.length);

            boolean rslt = asymSigner.verifySignature(ssig);
            if (!rslt) {
                throw new StatusCodeException(142);
            }
        }
        // The final int of the reply is read and ignored.
        messageBuffer.getInt();
    }

    /**
     * Removes in place every entry whose mode code or policy suffix differs from the given mode
     * and returns the same list. The index advances only past kept entries, so no element is
     * skipped after a removal. Example: mode 5 keeps entries with code 3 whose summary ends with
     * #Basic256, which a summary ending in #Basic256Sha256 does not.
     */
    public ArrayList<BrowseEntry> filterByMode(ArrayList<BrowseEntry> entries, int securityMode) {
        for (int x = 0; x < entries.size();) {
            if (entries.get(x).getCount() != getModeCode(securityMode)) {
                entries.remove(x);
                continue;
            }
            if (!entries.get(x).getSummary().endsWith(getPolicyUri(securityMode))) {
                entries.remove(x);
                continue;
            }
            x++;
        }
        return entries;
    }

    /**
     * Keeps in place only the entries whose display name starts with uri, using the same index
     * pattern as filterByMode.
     */
    public ArrayList<BrowseEntry> filterByUri(ArrayList<BrowseEntry> entries, String uri) {
        for (int x = 0; x < entries.size();) {
            if (!entries.get(x).getDisplayName().startsWith(uri)) {
                entries.remove(x);
                continue;
            }
            x++;
        }
        return entries;
    }

    public void setEndpointUrl(String target) throws StatusCodeException {
        endpointUrl = target;
        
        if (target.length() < 10 || !target.substring(0, 10).equals("opc.tcp://")) {
            throw new StatusCodeException(106);
        }
        String r = target.substring(10);
        int px = r.lastIndexOf(":");
        if (px == -1) {
            throw new StatusCodeException(106);
        }
        host = r.substring(0, px);
        int np = r.indexOf("/");
        if (np == -1) {
            np = r.length();
        }
        String ps = r.substring(px + 1, np);
        try {
            port = Integer.parseInt(ps);
        } catch (NumberFormatException e) {
            throw new StatusCodeException(106);
        }
    }

    /*
     * Requests the endpoints of the given URL and reads them into the list, which is kept for
     * comparison when the session is created.
     */
    public void getEndpoints(String url, ArrayList<BrowseEntry> endpoints) throws StatusCodeException {
        writeSecurityHeader(false);
        writeRequestHeader(428, false); // GetEndpointsRequest
        byte[] rike = url.getBytes();
        messageBuffer.putInt(rike.length);
        messageBuffer.put(rike); // Endpoint URL
        // Two empty arrays follow the URL.
        messageBuffer.putInt(0);
        messageBuffer.putInt(0);
        sendMessage(0x47534D, false);

        readResponseHeader();
        
        readEndpoints(endpoints);
        // The copy keeps createSession's comparison independent of later changes to the caller's
        // list, such as removals by filterByMode.
        serverEndpointList = new ArrayList<BrowseEntry>(endpoints);
    }

    /**
     * Returns the policy URI suffix for a mode, shared by each pair of modes; unknown modes give
     * an empty string.
     */
    private String getPolicyUri(int securityMode) {
        String tokenUri = "";
        switch (securityMode) {
            case 0:
                tokenUri = "#None";
                break;
            case 4:
            case 1:
                tokenUri = "#Basic128Rsa15";
                break;
            case 5:
            case 2:
                tokenUri = "#Basic256";
                break;
            case 6:
            case 3:
                tokenUri = "#Basic256Sha256";
                break;
        }
        return tokenUri;
    }

    /**
     * Turns a mode into the code sent in OpenSecureChannel and compared with endpoint counts: 0
     * gives 1, 1 to 3 give 2 and 4 to 6 give 3, and any other value falls back to 1.
     */
    private int getModeCode(int securityMode) {
        int tokenUri = 1;
        switch (securityMode) {
            case 0:
                break;
            case 1:
            case 2:
            case 3:
                tokenUri = 2;
                break;
            case 4:
            case 5:
            case 6:
                tokenUri = 3;
                break;
        }
        return tokenUri;
    }

    /**
     * Converts milliseconds to 100-nanosecond ticks and adds a fixed tick offset for the epoch
     * that the encoding counts from.
     */
    private long currentTimestamp() {
        return ((System.currentTimeMillis() * 10000) + 116444736000000000L);
    }

    /**
     * True only with an open channel and a session token from createSession.
     */
    public boolean isConnected() {
        return connected && authenticationToken != null;
    }

    /**
     * Sorts in place with PriorityComparator and returns the same list.
     */
    public ArrayList<BrowseEntry> sortEndpoints(ArrayList<BrowseEntry> endpoints) {
        Collections.sort(endpoints, new PriorityComparator( this));
        return endpoints;
    }
}
