/*
 * Models a virtual-account response: a wrapper around one payload that carries an account object,
 * an error object and the phone, phone zone and password strings. Every class only stores and
 * returns its fields through accessor pairs. Nothing is checked or derived here, and unset fields
 * stay null or zero.
 */
package cn.com.ralrinix.model;

import cn.com.drararel.model.Entry;

public class VirtualAccountEntry extends Entry {
	private VirtualAccountEntryReal data;

	public VirtualAccountEntryReal getData() {
		return data;
	}

	public void setData(VirtualAccountEntryReal data) {
		this.data = data;
	}

	public static class VirtualAccountEntryReal extends Entry {
		private AccountBean account;
		private ErrorBean error;
		/**
		 * Held as a plain String and returned exactly as the setter stored it.
		 */
		private String password;
		private String phone;
		private String phonezone;
		public AccountBean getAccount() {
			return account;
		}
		public ErrorBean getError() {
			return error;
		}
		public String getPassword() {
			return password;
		}
		public String getPhone() {
			return phone;
		}
		public String getPhonezone() {
			return phonezone;
		}
		public void setAccount(AccountBean account) {
			this.account = account;
		}
		public void setError(ErrorBean error) {
			this.error = error;
		}
		public void setPassword(String password) {
			this.password = password;
		}
		public void setPhone(String phone) {
			this.phone = phone;
		}
		public void setPhonezone(String phonezone) {
			this.phonezone = phonezone;
		}
		public static class AccountBean extends Entry {
			/**
			 * Reads as zero until set, since an int field cannot be null.
			 */
			private int freetotal;
			public int getFreetotal() {
				return freetotal;
			}
			public void setFreetotal(int freetotal) {
				this.freetotal = freetotal;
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
