/*
 * Pairs a tab title with the BaseFragment shown for it. The constructor sets both, and the public
 * fields and setters let either one be replaced later.
 */
package app.album.model;

import app.core.common.mvp.BaseFragment;

public class FragmentTab {
	
	public BaseFragment baseMvpFragment;
	public  String title;
	
	public FragmentTab(String title, BaseFragment fragment) {

		this.title=title;
		this.baseMvpFragment=fragment;
	}
	
	public BaseFragment getBaseMvpFragment() {
		return baseMvpFragment;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setBaseMvpFragment(BaseFragment baseMvpFragment) {
		this.baseMvpFragment = baseMvpFragment;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	

}
