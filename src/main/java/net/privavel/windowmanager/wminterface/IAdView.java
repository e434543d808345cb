/*
 * Contract for an ad view: visibility, gravity, its height, a callback listener, and start,
 * fade-out, stop and clean steps.
 */
package net.privavel.windowmanager.wminterface;

public interface IAdView {
	public int getVisibility();

	public void setVisibility(int v);

	public void setOnCallBack(IOnCallBackListener l);

	public int getAdMobViewHeight();

	public void setGravity(int gravity);

	public void startADS();

	public void fadeOutADS();

	public void stopADS();

	public void cleanADS();
}
