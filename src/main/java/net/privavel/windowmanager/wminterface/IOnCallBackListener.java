/*
 * Single-method callback that receives one untyped object as its message.
 */
package net.privavel.windowmanager.wminterface;

public interface IOnCallBackListener {
	public void onCallBack(Object ob);
}
