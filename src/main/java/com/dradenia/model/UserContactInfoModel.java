/*
 * Serializable, cloneable contact entry with an email, a name, a text availability flag and a
 * removable flag that starts true.
 */
package com.dradenia.model;

import java.io.Serializable;

/**
 * model class used for storing the email and name of the user.
 */

public class UserContactInfoModel implements Serializable,Cloneable{
	public String email;
	public String name;

	public String isContactsAvailable;
	/**
	 * Whether this entry can be removed
	 */
	public boolean isRemovable = true;

	/**
	 * Object.clone does not throw here because the class implements Cloneable; the copy is shallow
	 * and shares the same String references.
	 */
	@Override
	public Object clone(){
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return this;
		}
	}


	public boolean isRemovable() {
		return isRemovable;
	}

	public void setRemovable(boolean isRemovable) {
		this.isRemovable = isRemovable;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIsContactsAvailable() {
		return isContactsAvailable;
	}

	public void setIsContactsAvailable(String isContactsAvailable) {
		this.isContactsAvailable = isContactsAvailable;
	}

    /**
     * hashCode is not overridden, so this prints the identity hash, which differs between an entry
     * and its clone.
     */
    @Override
	public String toString() {
		return "Email:" + email + " Name:" + name + " isRemovable:"
				+ isRemovable + "  hashcode::" + hashCode();
	}

}
