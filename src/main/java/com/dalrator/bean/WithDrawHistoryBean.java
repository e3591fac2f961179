/*
 * Plain Serializable record of one withdrawal entry: an id, the amount, the creation time as text,
 * withdraw and deposit state strings, and a failure message, each with a simple getter and setter
 * that does no checking.
 */
package com.dalrator.bean;

import java.io.Serializable;

public class WithDrawHistoryBean implements Serializable
{

	/**
	 * A fixed version id lets serialized copies still load after changes that Java serialization
	 * treats as compatible.
	 */
	private static final long serialVersionUID = 1L;
	private long id;
	private String withdrawState;
	private double amount;
	private String createTime;
	private String depositState;
	private String failMessage;

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public String getWithdrawState()
	{
		return withdrawState;
	}

	public void setWithdrawState(String withdrawState)
	{
		this.withdrawState = withdrawState;
	}

	public double getAmount()
	{
		return amount;
	}

	public void setAmount(double amount)
	{
		this.amount = amount;
	}

	public String getCreateTime()
	{
		return createTime;
	}

	public void setCreateTime(String createTime)
	{
		this.createTime = createTime;
	}

	public void setDepositState(String depositState)
	{
		this.depositState = depositState;
	}

	public String getDepositState()
	{
		return depositState;
	}

	public void setFailMessage(String failMessage)
	{
		this.failMessage = failMessage;
	}

	public String getFailMessage()
	{
		return failMessage;
	}
}
