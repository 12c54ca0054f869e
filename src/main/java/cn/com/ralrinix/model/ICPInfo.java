/*
 * Plain bean holding the display data of an ICP filing notice: company name, notice title, icon,
 * page URL and the icon's jump URL, each read and written through a plain getter and setter. It
 * extends Entry so it can travel wherever the data layer passes Entry values.
 */
package cn.com.ralrinix.model;

import cn.com.drararel.model.Entry;

public class ICPInfo extends Entry{
	/**
	 * Fixed version id, so changing the fields needs a new value when old serialized forms must
	 * stay readable.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String CompanyName;
	private String icpTitle;
	private String icpIcon;
	private String url;
	private String icpUrl;
	private String icpIconJumpUrl;
	public String getCompanyName() {
		return CompanyName;
	}
	public String getIcpIcon() {
		return icpIcon;
	}
	public String getIcpIconJumpUrl() {
		return icpIconJumpUrl;
	}
	public String getIcpTitle() {
		return icpTitle;
	}
	public String getIcpUrl() {
		return icpUrl;
	}
	public String getUrl() {
		return url;
	}
	public void setCompanyName(String companyName) {
		CompanyName = companyName;
	}
	public void setIcpIcon(String icpIcon) {
		this.icpIcon = icpIcon;
	}
	public void setIcpIconJumpUrl(String icpIconJumpUrl) {
		this.icpIconJumpUrl = icpIconJumpUrl;
	}
	public void setIcpTitle(String icpTitle) {
		this.icpTitle = icpTitle;
	}
	public void setIcpUrl(String icpUrl) {
		this.icpUrl = icpUrl;
	}
	public void setUrl(String url) {
		this.url = url;
	}

}
