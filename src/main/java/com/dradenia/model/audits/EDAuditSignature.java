/*
 * Holds one signature: its bitmap, signer name, date and image file name. The name and image-name
 * getters replace null with "" and store it, while the date and bitmap are returned as stored and
 * may be null.
 */
package com.dradenia.model.audits;

import android.graphics.Bitmap;

public class EDAuditSignature
{
  public Bitmap bitmapSignatureImage; 
  public String signatureName,  signatureDate, signatureImageName;
public Bitmap getBitmapSignatureImage()
{
	return bitmapSignatureImage;
}
public String getSignatureDate()
{
	return signatureDate;
}
public String getSignatureImageName()
{
	// Stores "" in place of null, so later reads and direct field access see "" too.
	if (signatureImageName == null)
	{
		signatureImageName = "";
	}
	return signatureImageName;
}
public String getSignatureName()
{
	if (signatureName == null)
	{
		signatureName = "";
	}
	return signatureName;
}
public void setBitmapSignatureImage(Bitmap bitmapSignatureImage)
{
	this.bitmapSignatureImage = bitmapSignatureImage;
}
public void setSignatureDate(String signatureDate)
{
	this.signatureDate = signatureDate;
}
public void setSignatureImageName(String signatureImageName)
{
	this.signatureImageName = signatureImageName;
}
public void setSignatureName(String signatureName)
{
	this.signatureName = signatureName;
}
  
  
}
