/*
 * Contract that TextInputDialog consults for its title hint, confirm validation, line mode and
 * counter limit.
 */
package com.elvator.support.dialog;

public interface InputRules {

	public abstract String getHint();// 返回备注信息或输入要求

	public abstract String validate(String text);// 验证输入, 返回错误信息.

	public abstract boolean isMultiline();

	public abstract int getMaxLength();// 不限制长度返回负数

}
