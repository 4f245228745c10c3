/*
 * Serializable value object that carries one payment request, from the order amount and
 * identifiers to display and payment options. It can be built whole through the eleven-argument
 * constructor, or built empty and filled through setters. No accessor checks or changes a value,
 * so whatever is stored comes back unchanged.
 */
package com.vallevan.jht.model;

import java.io.Serializable;

public class EPostPayObject implements Serializable{
	private int amount;                                   // 订单金额
	private String merOrderId;                          // 商户订单号
	private String merOrderDesc;                       // 商户订单描述
	private String billsMID;                               // 商户编号
	private String billsTID;                               // 终端编号
	private String operator;                               // 柜员号
	private boolean isShowOrderInfo;            // 是否显示订单详情
	private String consumerPhone;                   // 手机
	private int salesSlipType;                            // 售货单类型
	private String payType;                                // 支付类型
	/**
	 * Free text with no rule on its content, set only through the constructor or setMemo.
	 */
	private String memo;

	/**
	 * Parameters come in the same order as the fields are declared. Each one is stored as given,
	 * with no check for null or range.
	 */
	public EPostPayObject(int amount, String merOrderId, String merOrderDesc, String billsMID, String billsTID, String operator, boolean isShowOrderInfo, String consumerPhone, int salesSlipType, String payType, String memo) {
		this.amount=amount;
		this.merOrderId = merOrderId;
		this.merOrderDesc = merOrderDesc;
		this.billsMID = billsMID;
		this.billsTID = billsTID;
		this.operator = operator;
		this.isShowOrderInfo = isShowOrderInfo;
		this.consumerPhone = consumerPhone;
		this.salesSlipType = salesSlipType;
		this.payType = payType;
		this.memo = memo;
	}

	/**
	 * Leaves amount and salesSlipType at 0, isShowOrderInfo false and every String field null
	 * until the setters fill them.
	 */
	public EPostPayObject() {
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setMerOrderId(String merOrderId) {
		this.merOrderId = merOrderId;
	}

	public void setMerOrderDesc(String merOrderDesc) {
		this.merOrderDesc = merOrderDesc;
	}

	public void setBillsMID(String billsMID) {
		this.billsMID = billsMID;
	}

	public void setBillsTID(String billsTID) {
		this.billsTID = billsTID;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public void setIsShowOrderInfo(boolean isShowOrderInfo) {
		this.isShowOrderInfo = isShowOrderInfo;
	}

	public void setConsumerPhone(String consumerPhone) {
		this.consumerPhone = consumerPhone;
	}

	public void setSalesSlipType(int salesSlipType) {
		this.salesSlipType = salesSlipType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public int getAmount() {
		return amount;
	}

	public String getMerOrderId() {
		return merOrderId;
	}

	public String getMerOrderDesc() {
		return merOrderDesc;
	}

	public String getBillsMID() {
		return billsMID;
	}

	public String getBillsTID() {
		return billsTID;
	}

	public String getOperator() {
		return operator;
	}

	/**
	 * The getter keeps the field's is-prefix as its name, while the matching setter is
	 * setIsShowOrderInfo.
	 */
	public boolean isShowOrderInfo() {
		return isShowOrderInfo;
	}

	public String getConsumerPhone() {
		return consumerPhone;
	}

	public int getSalesSlipType() {
		return salesSlipType;
	}

	public String getPayType() {
		return payType;
	}

	public String getMemo() {
		return memo;
	}
}
