package model;

/**
 * The server's reply to a check: update ("no" when the local file is current), link to the archive,
 * hash, and sk, si, sh and ip to build stream links.
 */
public class SessionData {

    private String update;
    private String link;
    private String hash;
    private String sk;
    private String si;
    private String sh;
    private String ip;

    public String getUpdate() { return update; }
    public void setUpdate(String update) { this.update = update; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public String getHash() { return hash; }
    public void setHash(String hash) { this.hash = hash; }
    public String getSk() { return sk; }
    public void setSk(String sk) { this.sk = sk; }
    public String getSi() { return si; }
    public void setSi(String si) { this.si = si; }
    public String getSh() { return sh; }
    public void setSh(String sh) { this.sh = sh; }
    public String getIp() { return ip; }
    public void setIp(String ip) { this.ip = ip; }
}
