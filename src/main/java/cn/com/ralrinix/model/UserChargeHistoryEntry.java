/*
 * Models a charge-history response with the same shape as the buy history: a wrapper around one
 * payload holding an app id, a user id, an error object and a list of coin-purchase records.
 * Unlike that model, the payload and every nested class also extend Entry. Each field is only
 * stored and returned by its accessor pair, without validation.
 */
package cn.com.ralrinix.model;

import cn.com.drararel.model.Entry;

import java.util.List;

public class UserChargeHistoryEntry extends Entry {
	private UserChargeHistoryEntryReal data;

	public UserChargeHistoryEntryReal getData() {
		return data;
	}

	public void setData(UserChargeHistoryEntryReal data) {
		this.data = data;
	}

	public static class UserChargeHistoryEntryReal extends Entry {
		private int appid;
		/**
		 * Assigned by reference in the setter, so edits to the caller's list show here; it stays
		 * null until set.
		 */
		private List<BuyCoinRecordBean> buyCoinRecord;
		private ErrorBean error;
		private int uid;
		public int getAppid() {
			return appid;
		}
		public List<BuyCoinRecordBean> getBuyCoinRecord() {
			return buyCoinRecord;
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
		public void setBuyCoinRecord(List<BuyCoinRecordBean> buyCoinRecord) {
			this.buyCoinRecord = buyCoinRecord;
		}
		public void setError(ErrorBean error) {
			this.error = error;
		}
		public void setUid(int uid) {
			this.uid = uid;
		}
		public static class BuyCoinRecordBean extends Entry {
			private int eCoinPrice;
			/**
			 * A long, so values beyond the int range fit without overflow.
			 */
			private long recordTime;
			private int rmbPrice;
			public int getECoinPrice() {
				return eCoinPrice;
			}
			public long getRecordTime() {
				return recordTime;
			}
			public int getRmbPrice() {
				return rmbPrice;
			}
			public void setECoinPrice(int eCoinPrice) {
				this.eCoinPrice = eCoinPrice;
			}
			public void setRecordTime(long recordTime) {
				this.recordTime = recordTime;
			}
			public void setRmbPrice(int rmbPrice) {
				this.rmbPrice = rmbPrice;
			}
		}
		public static class ErrorBean extends Entry {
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
