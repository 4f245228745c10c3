/*
 * Serializable holder for the fields of a payment result, covering amount, card type, order,
 * voucher and batch numbers, response code and text, issuer and acquirer data, and print,
 * signature and pay status. It declares only private fields, with no constructor or accessor of
 * its own, so each field starts at its Java default.
 */
package com.vallevan.jht.model;

import java.io.Serializable;

public class EPostPayReturnObject implements Serializable {
	private int Amount;
	private int cardType;
	private String merOrderId;
	private String pAccount;
	private String orderId;
	private String voucherNo;
	private String batchNo;
	private String authNo;
	private String voucherDate;
	private String voucherTime;
	private String respCode;
	private String respInfo;
	private String billsMercName;
	private String termId;
	private String merchantId;
	private String billsMID;
	private String billsTID;
	private String acqNo;
	private String issNo;
	private String issBankName;
	private String refId;
	private String liqDate;
	private String processCode;
	private String txnType;
	private String orgId;
	private String currencyCode;
	private String Operator;
	private String signatureStatus;
	private String serviceCode;
	private String deviceId;
	private String printStatus;
	private String payStatus;
	private String resultInfo;
}
