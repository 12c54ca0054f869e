/*
 * Models a buy-history response: an outer wrapper holds one nested payload, which carries an app
 * id, a user id, an error object and a list of purchase records. Each nested class is a plain
 * holder whose fields are read and written only through matching getters and setters, with no
 * checks or defaults. Unset references stay null and unset numbers stay zero.
 */
package cn.com.ralrinix.model;

import cn.com.drararel.model.Entry;

import java.util.List;

public class UserBuyHistoryEntry extends Entry {
	/**
	 * Null until setData is called, so callers of getData must handle a missing payload.
	 */
	private UserBuyHistoryEntryReal data;

	public UserBuyHistoryEntryReal getData() {
		return data;
	}

	public void setData(UserBuyHistoryEntryReal data) {
		this.data = data;
	}

	public static class UserBuyHistoryEntryReal{
		private int appid;
		/**
		 * The setter stores the caller's list reference as given, so later changes to that list
		 * show here.
		 */
		private List<BuyBookRecordBean> buyBookRecord;
		private ErrorBean error;
		private int uid;
		public int getAppid() {
			return appid;
		}
		public List<BuyBookRecordBean> getBuyBookRecord() {
			return buyBookRecord;
		}
		public ErrorBean getError() {
			return error;
		}
		public int getUid() {
			return uid;
		}
		public void setAppid(int appid) {
			this.appid = appid;
		}
		public void setBuyBookRecord(List<BuyBookRecordBean> buyBookRecord) {
			this.buyBookRecord = buyBookRecord;
		}
		public void setError(ErrorBean error) {
			this.error = error;
		}
		public void setUid(int uid) {
			this.uid = uid;
		}
		public static class BuyBookRecordBean {
			private int eCoinPrice;
			private String goodId;
			private String goodName;
			/**
			 * Stored as an int here, while the charge-history record uses a long for the same
			 * name.
			 */
			private int recordTime;
			public int getECoinPrice() {
				return eCoinPrice;
			}
			public String getGoodId() {
				return goodId;
			}
			public String getGoodName() {
				return goodName;
			}
			public int getRecordTime() {
				return recordTime;
			}
			public void setECoinPrice(int eCoinPrice) {
				this.eCoinPrice = eCoinPrice;
			}
			public void setGoodId(String goodId) {
				this.goodId = goodId;
			}
			public void setGoodName(String goodName) {
				this.goodName = goodName;
			}
			public void setRecordTime(int recordTime) {
				this.recordTime = recordTime;
			}
		}
		public static class ErrorBean {
			private String desc;
			private int no;
			public String getDesc() {
				return desc;
			}
			public int getNo() {
				return no;
			}
			public void setDesc(String desc) {
				this.desc = desc;
			}
			public void setNo(int no) {
				this.no = no;
			}
		}
	}
}
