/*
 * Loads the client's certificate and RSA private key from two files in a directory, or makes and
 * saves a new self-signed pair when loading fails. The constructor is the only entry point. It
 * reads the DER certificate and the PKCS#8 key. Any read, parse or key error, and any certificate
 * that does not parse, sends it to create, which fills the same three fields before they are
 * written out. The getters hand out those fields as they stand, and the certificate getter returns
 * null when neither loading nor creating succeeds.
 */
package app.codec;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;

import org.spongycastle.asn1.ASN1Encoding;
import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.BasicConstraints;
import org.spongycastle.asn1.x509.ExtendedKeyUsage;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.ExtensionsGenerator;
import org.spongycastle.asn1.x509.GeneralName;
import org.spongycastle.asn1.x509.GeneralNames;
import org.spongycastle.asn1.x509.KeyPurposeId;
import org.spongycastle.asn1.x509.KeyUsage;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.x509.TBSCertificate;
import org.spongycastle.asn1.x509.Time;
import org.spongycastle.asn1.x509.V3TBSCertificateGenerator;

/**
 * The client's application or user certificate with its RSA private key, kept as
 * <dir>/<name>.der (X.509) and <dir>/<name>.key (PKCS#8). A missing or unreadable pair is
 * replaced by a new self-signed RSA-2048 certificate whose URI names the client application as
 * CreateSession does ("urn:<host>:<application>"). Files of the user's own can be put in place
 * under another name.
 */
public class CertificateManager {
    /**
     * Parsed view of certificateBytes; a null here after loading is what sends the constructor to
     * the creation path.
     */
    private X509Certificate certificate;
    private byte[] certificateBytes;
    private PrivateKey privateKey;

    public CertificateManager(String name, String applicationName, String dir) {
        File certFile = new File(dir, name + ".der");
        File keyFile = new File(dir, name + ".key");
        try {
            certificateBytes = readFile(certFile);
            certificate = parseCertificate(certificateBytes);
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(readFile(keyFile)));
        } catch (IOException | GeneralSecurityException e) {
            certificate = null;
        }
        // Also reached when parseCertificate returned null without throwing, since that method
        // swallows its own errors.
        if (certificate == null) {
            try {
                create(name, applicationName);
                // The directory is made only now, just before the writes; if a write fails, the
                // new pair is still used for this run, and the next run fails to load it and makes
                // a new one.
                new File(dir).mkdirs();
                writeFile(certFile, certificateBytes);
                writeFile(keyFile, privateKey.getEncoded());
            } catch (IOException | GeneralSecurityException e) {
                e.printStackTrace();
            }
        }
    }

    private void create(String name, String applicationName) throws IOException, GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        // Fallback when the local host name cannot be resolved, so the URI and DNS entries are
        // still filled.
        String host = "localhost";
        try {
            host = InetAddress.getLocalHost().getHostName();
        } catch (IOException e) {
            e.printStackTrace();
        }
        X500Name subject = new X500Name("CN=" + name + ",O=" + applicationName);
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        long now = System.currentTimeMillis();

        ExtensionsGenerator extensions = new ExtensionsGenerator();
        // The URI entry reads urn:<host>:<application>, e.g. host pc1 and application Demo give
        // urn:pc1:Demo, and a DNS name entry with the same host follows it.
        extensions.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[]{
                new GeneralName(GeneralName.uniformResourceIdentifier, "urn:" + host + ":" + applicationName),
                new GeneralName(GeneralName.dNSName, host)}));
        extensions.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
        extensions.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature
                | KeyUsage.nonRepudiation | KeyUsage.keyEncipherment | KeyUsage.dataEncipherment | KeyUsage.keyCertSign));
        extensions.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(
                new KeyPurposeId[]{KeyPurposeId.id_kp_clientAuth, KeyPurposeId.id_kp_serverAuth}));

        V3TBSCertificateGenerator tbsGenerator = new V3TBSCertificateGenerator();
        // 63 random bits give a positive serial below 2^63, which DER encodes in at most 8 bytes.
        tbsGenerator.setSerialNumber(new ASN1Integer(new BigInteger(63, new SecureRandom())));
        // The same algorithm identifier goes into the signed part here and into the outer sequence
        // below, because X.509 requires the two to match.
        tbsGenerator.setSignature(algorithm);
        // Issuer equal to subject makes the certificate self-signed.
        tbsGenerator.setIssuer(subject);
        tbsGenerator.setSubject(subject);
        // Validity starts one day (86400000 ms) before now, so a peer whose clock runs a little
        // behind still sees the certificate as valid.
        tbsGenerator.setStartDate(new Time(new Date(now - 86400000L)));
        // The 20L makes the product a long, because 20 * 365 * 86400000 is 630720000000, far
        // beyond the int range; leap days are not counted, so the span is 7300 days.
        tbsGenerator.setEndDate(new Time(new Date(now + 20L * 365 * 86400000L)));
        tbsGenerator.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded()));
        tbsGenerator.setExtensions(extensions.generate());
        TBSCertificate tbs = tbsGenerator.generateTBSCertificate();

        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(keys.getPrivate());
        // The signature covers only the DER encoding of the TBS part.
        signer.update(tbs.getEncoded(ASN1Encoding.DER));
        // The certificate is a SEQUENCE of the TBS part, the algorithm and the signature as a bit
        // string, the layout X.509 defines.
        ASN1EncodableVector cert = new ASN1EncodableVector();
        cert.add(tbs);
        cert.add(algorithm);
        cert.add(new DERBitString(signer.sign()));
        certificateBytes = new DERSequence(cert).getEncoded(ASN1Encoding.DER);
        // Parsing back through the platform factory gives the X509Certificate view of exactly the
        // bytes that are written to disk.
        certificate = parseCertificate(certificateBytes);
        privateKey = keys.getPrivate();
    }

    private static byte[] readFile(File file) throws IOException {
        // The buffer is sized from the file length up front, and the loop below keeps reading
        // because one read call may return fewer bytes than asked.
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int n = 0;
            while (n < bytes.length) {
                int r = in.read(bytes, n, bytes.length - n);
                // End of stream before the buffer is full means the file is shorter than its
                // reported length, and the IOException sends the constructor to the creation path.
                if (r < 0) {
                    throw new IOException(file.getPath());
                }
                n += r;
            }
        }
        return bytes;
    }

    private static void writeFile(File file, byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /** The DER certificate, or null when parsing fails. */
    public static X509Certificate parseCertificate(byte[] bytes) {
        // Catches every exception, a null or truncated array included, and reports it only as
        // null.
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(bytes));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null only when neither loading nor creating produced a certificate.
     */
    public X509Certificate getCertificate2() {
        return certificate;
    }

    public byte[] getCertificateBytes() {
        return certificateBytes;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }
}
