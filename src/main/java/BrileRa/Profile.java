/*
 * Holds a set of settings whose values live in a native object that the Java side reaches only
 * through an integer reference number. The no-argument constructor asks native code for a new
 * object, and the other constructor wraps a reference that already exists; both register the
 * wrapper with Seq. Every getter and setter crosses into native code to read or write one field.
 * equals, hashCode and toString read all twenty-one fields through those getters, so two wrappers
 * with different reference numbers still count as equal when their field values match.
 */
package BrileRa;

import go.Seq;

public final class Profile implements Seq.Proxy {
    static {
        // Runs before any native method of this class is used, so the shared package setup in
        // BrileRa has run first.
        BrileRa.touch();
    }
    
    /**
     * Gets a fresh reference number from __New and stores it before calling Seq.trackGoRef,
     * because trackGoRef takes that number to tie this wrapper to the native object.
     */
    public Profile() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    /**
     * Wraps an existing native object instead of creating one. Several wrappers can hold the same
     * number, and since getters read native state, a setter called through one wrapper shows up in
     * the others.
     */
    public Profile(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    /**
     * Creates the native object and returns its reference number; only the no-argument constructor
     * calls it.
     */
    private static native int __New();
    
    /**
     * The only state kept in Java. It is final, so a wrapper stays bound to one native object for
     * its whole life.
     */
    private final int refnum;
    
    /**
     * Adds a reference to the native object through Seq.incGoRef, then returns the same number the
     * constructor stored.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * Each getter and setter pair maps to one native field, and no Java field caches the value. A
     * get therefore returns whatever was last set on that reference by any wrapper.
     */
    public final native long getServiceMode();
    public final native void setServiceMode(long v);
    /**
     * String fields can come back null, which is why equals checks each one for null before it
     * calls String.equals.
     */
    public final native String getRemoteAddr();
    public final native void setRemoteAddr(String v);
    public final native long getPort();
    public final native void setPort(long v);
    public final native long getMode();
    public final native void setMode(long v);
    public final native String getAggregatedIfaces();
    public final native void setAggregatedIfaces(String v);
    public final native long getCongestionMode();
    public final native void setCongestionMode(long v);
    public final native long getEncryptionMode();
    public final native void setEncryptionMode(long v);
    public final native String getToken();
    public final native void setToken(String v);
    public final native long getSessionNum();
    public final native void setSessionNum(long v);
    public final native String getKeyID();
    public final native void setKeyID(String v);
    public final native String getCipherText();
    public final native void setCipherText(String v);
    public final native String getSignature();
    public final native void setSignature(String v);
    public final native boolean getTcpDirect();
    public final native void setTcpDirect(boolean v);
    public final native boolean getUdpDirect();
    public final native void setUdpDirect(boolean v);
    public final native boolean getDnsDirect();
    public final native void setDnsDirect(boolean v);
    public final native long getMaxReconnectTimeout();
    public final native void setMaxReconnectTimeout(long v);
    public final native long getUdpTimeout();
    public final native void setUdpTimeout(long v);
    public final native boolean getMpm();
    public final native void setMpm(boolean v);
    public final native boolean getAllowPrivate();
    public final native void setAllowPrivate(boolean v);
    public final native String getServerName();
    public final native void setServerName(String v);
    public final native boolean getEnableMultipathHandshake();
    public final native void setEnableMultipathHandshake(boolean v);
    
    /**
     * Checks fields in declaration order and returns false at the first mismatch, so later native
     * getters are skipped once one field differs. A null or non-Profile argument is rejected
     * before any native call, and the reference numbers are never compared.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Profile)) {
            return false;
        }
        Profile that = (Profile)o;
        // Long and boolean fields are compared with !=, so only identical values pass.
        if (this.getServiceMode() != that.getServiceMode()) {
            return false;
        }
        // Strings are compared null-safely: two nulls match, null against "x" fails, and otherwise
        // String.equals decides.
        String this_RemoteAddr = this.getRemoteAddr();
        String that_RemoteAddr = that.getRemoteAddr();
        if (this_RemoteAddr == null) {
            if (that_RemoteAddr != null) {
                return false;
            }
        } else if (!this_RemoteAddr.equals(that_RemoteAddr)) {
            return false;
        }
        if (this.getPort() != that.getPort()) {
            return false;
        }
        if (this.getMode() != that.getMode()) {
            return false;
        }
        String this_AggregatedIfaces = this.getAggregatedIfaces();
        String that_AggregatedIfaces = that.getAggregatedIfaces();
        if (this_AggregatedIfaces == null) {
            if (that_AggregatedIfaces != null) {
                return false;
            }
        } else if (!this_AggregatedIfaces.equals(that_AggregatedIfaces)) {
            return false;
        }
        if (this.getCongestionMode() != that.getCongestionMode()) {
            return false;
        }
        if (this.getEncryptionMode() != that.getEncryptionMode()) {
            return false;
        }
        String this_Token = this.getToken();
        String that_Token = that.getToken();
        if (this_Token == null) {
            if (that_Token != null) {
                return false;
            }
        } else if (!this_Token.equals(that_Token)) {
            return false;
        }
        if (this.getSessionNum() != that.getSessionNum()) {
            return false;
        }
        String this_KeyID = this.getKeyID();
        String that_KeyID = that.getKeyID();
        if (this_KeyID == null) {
            if (that_KeyID != null) {
                return false;
            }
        } else if (!this_KeyID.equals(that_KeyID)) {
            return false;
        }
        String this_CipherText = this.getCipherText();
        String that_CipherText = that.getCipherText();
        if (this_CipherText == null) {
            if (that_CipherText != null) {
                return false;
            }
        } else if (!this_CipherText.equals(that_CipherText)) {
            return false;
        }
        String this_Signature = this.getSignature();
        String that_Signature = that.getSignature();
        if (this_Signature == null) {
            if (that_Signature != null) {
                return false;
            }
        } else if (!this_Signature.equals(that_Signature)) {
            return false;
        }
        if (this.getTcpDirect() != that.getTcpDirect()) {
            return false;
        }
        if (this.getUdpDirect() != that.getUdpDirect()) {
            return false;
        }
        if (this.getDnsDirect() != that.getDnsDirect()) {
            return false;
        }
        if (this.getMaxReconnectTimeout() != that.getMaxReconnectTimeout()) {
            return false;
        }
        if (this.getUdpTimeout() != that.getUdpTimeout()) {
            return false;
        }
        if (this.getMpm() != that.getMpm()) {
            return false;
        }
        if (this.getAllowPrivate() != that.getAllowPrivate()) {
            return false;
        }
        String this_ServerName = this.getServerName();
        String that_ServerName = that.getServerName();
        if (this_ServerName == null) {
            if (that_ServerName != null) {
                return false;
            }
        } else if (!this_ServerName.equals(that_ServerName)) {
            return false;
        }
        if (this.getEnableMultipathHandshake() != that.getEnableMultipathHandshake()) {
            return false;
        }
        return true;
    }
    
    /**
     * Boxes the same twenty-one getter results into an array and hashes them in order with
     * Arrays.hashCode, which counts a null string as 0. Because it covers exactly the fields
     * equals compares, equal profiles get equal hashes; each call makes twenty-one native reads.
     */
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {
            getServiceMode(),
            getRemoteAddr(),
            getPort(),
            getMode(),
            getAggregatedIfaces(),
            getCongestionMode(),
            getEncryptionMode(),
            getToken(),
            getSessionNum(),
            getKeyID(),
            getCipherText(),
            getSignature(),
            getTcpDirect(),
            getUdpDirect(),
            getDnsDirect(),
            getMaxReconnectTimeout(),
            getUdpTimeout(),
            getMpm(),
            getAllowPrivate(),
            getServerName(),
            getEnableMultipathHandshake()
        });
    }
    
    /**
     * Writes each field as Name:value followed by a comma, with a null string printed as the word
     * null. Token, KeyID, CipherText and Signature appear exactly as stored.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Profile").append("{");
        b.append("ServiceMode:").append(getServiceMode()).append(",");
        b.append("RemoteAddr:").append(getRemoteAddr()).append(",");
        b.append("Port:").append(getPort()).append(",");
        b.append("Mode:").append(getMode()).append(",");
        b.append("AggregatedIfaces:").append(getAggregatedIfaces()).append(",");
        b.append("CongestionMode:").append(getCongestionMode()).append(",");
        b.append("EncryptionMode:").append(getEncryptionMode()).append(",");
        b.append("Token:").append(getToken()).append(",");
        b.append("SessionNum:").append(getSessionNum()).append(",");
        b.append("KeyID:").append(getKeyID()).append(",");
        b.append("CipherText:").append(getCipherText()).append(",");
        b.append("Signature:").append(getSignature()).append(",");
        b.append("TcpDirect:").append(getTcpDirect()).append(",");
        b.append("UdpDirect:").append(getUdpDirect()).append(",");
        b.append("DnsDirect:").append(getDnsDirect()).append(",");
        b.append("MaxReconnectTimeout:").append(getMaxReconnectTimeout()).append(",");
        b.append("UdpTimeout:").append(getUdpTimeout()).append(",");
        b.append("Mpm:").append(getMpm()).append(",");
        b.append("AllowPrivate:").append(getAllowPrivate()).append(",");
        b.append("ServerName:").append(getServerName()).append(",");
        // The last field also gets a comma, so the text always ends with ",}".
        b.append("EnableMultipathHandshake:").append(getEnableMultipathHandshake()).append(",");
        return b.append("}").toString();
    }
    
}
