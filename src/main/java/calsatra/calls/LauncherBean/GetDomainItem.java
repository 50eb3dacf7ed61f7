/*
 * Plain holder for two domain strings, an API domain and a GAE domain, reachable both as public
 * fields and through getter and setter pairs.
 */
package calsatra.calls.LauncherBean;

public class GetDomainItem {

    public String strApiDomain,strGaeDomain;

    public String getApiDomain() {
        return strApiDomain;
    }

    public String getGaeDomain() {
        return strGaeDomain;
    }

    public void setApiDomain(String apiDomain) {
        this.strApiDomain = apiDomain;
    }

    public void setGaeDomain(String gaeDomain) {
        this.strGaeDomain = gaeDomain;
    }
}
