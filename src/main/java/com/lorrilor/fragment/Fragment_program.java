/*
 * Lists stored programs in a grid, rebuilding a ProgramAdapter from all ProgramDAO rows each time
 * the data, mode or delete state changes. The display mode comes from the GroupStatus shared by
 * MainActivity and is made positive before use; refreshData writes it back. On resume the fragment
 * also pushes programs to the device through mFunc when the phone's Wi-Fi network matches the
 * stored master's SSID. initUI must have bound the grid and group status before refreshData or
 * setDelte run.
 */
package com.lorrilor.fragment;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lorrilor.Adapter.ProgramAdapter;
import com.lorrilor.MainActivity;
import com.lorrilor.R;
import com.lorrilor.database.ProgramDAO;
import com.lorrilor.datastruct.GroupStatus;
import com.lorrilor.datastruct.Master;
import com.lorrilor.datastruct.Program;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;

import java.lang.reflect.Field;
import java.util.List;

public class Fragment_program extends Fragment{
	private View bottomView;

	private LayoutInflater inflater;
	private List<Program> programList;
private GridView gridView;
	/**
	 * Owned by MainActivity; this fragment reads its mode and may overwrite it with the normalized
	 * value.
	 */
	private GroupStatus groupStatus;
	private ProgramAdapter programAdapter;
	Func mFunc= FuncManager.getInstance().getFunc(null);
	/**
	 * Remembered so refreshData rebuilds the adapter in the same delete state.
	 */
	private boolean isDelete = false;
	private long groupid = 1;
	private boolean isSelect = false;
	/**
	 * Empty public constructor so the framework can re-create the fragment after a restart.
	 */
	public  Fragment_program( ) {

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_program,
				container,false);
		initUI(v);
		return v;
	}
	

	
	@Override
	public void onDetach() {
		 super.onDetach();
		    try {
		        // Same reflective clearing of the child fragment manager as on detach elsewhere;
		        // failures are ignored.
		        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
		        childFragmentManager.setAccessible(true);
		        childFragmentManager.set(this, null);

		    } catch (NoSuchFieldException e) {
		    } catch (IllegalAccessException e) {
		    }
	}


	@Override
 	public void onResume() {
 		super.onResume();
		refreshData();
		try {
			String SSID;
			Context context = getActivity().getApplicationContext();
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// The SSID is used only once association has finished; otherwise it is left empty.
			if(wifiInfo.getSupplicantState() == SupplicantState.COMPLETED)
			{
				SSID = wifiInfo.getSSID();
			}
			else
			{
				SSID = "";
			}
			Master master=mFunc.readMaster();
			// Only push programs when connected to the master's network
			if(master!=null&&SSID.replace("\"","").equals(master.getSsid())){
				mFunc.writeProgram( getActivity()  );
			}
		}catch (Exception e){

		}
 	}

	/**
	 * Requires a MainActivity host for the group status; the grid is bound here and filled later
	 * by refreshData.
	 */
	private void initUI(View view) {
		bottomView = view.findViewById(R.id.buttomview);
		groupStatus= ((MainActivity) getActivity()).getGroupStatus();

		ProgramDAO pdao=new ProgramDAO(getActivity());
	 	programList=pdao.getAll();
		gridView=(GridView)view.findViewById(R.id.programgrid);
		pdao.close();
		
	}
	public void refreshData() {

		ProgramDAO programDAO= new ProgramDAO(getActivity());
		programList=programDAO.getAll();
		programDAO.close();
		// Mode normalization: -3 becomes 3, 0 becomes 1, 2 stays 2; with no group status the
		// adapter gets 1.
		int index=1;
		if(groupStatus!=null) {
			index=groupStatus.getMode();
			if (index != 0) {
				if (index < 0)
					index *= -1;
			} else {
				index = 1;
			}
			groupStatus.setMode(index);
		}
		programAdapter = new ProgramAdapter(getActivity(),programList,isDelete,index,groupStatus);
		gridView.setAdapter(programAdapter);
	}





	public void setIsDelete(boolean isDelete) {
		this.isDelete = isDelete;
		setDelte(isDelete);

	}



	/**
	 * Does nothing without a group status; a zero or negative value is normalized by refreshData.
	 */
	public void setStartIndex( int startIndex ) {

		if(groupStatus!=null) {
			groupStatus.setMode(startIndex);
			isSelect = true;
			refreshData();
			isSelect= false;
		}
	}

	private void setDelte(boolean isDelete){
		// groupStatus must be non-null here; the sign is dropped (-2 becomes 2) but 0 is passed as
		// is, unlike refreshData.
		int index=groupStatus.getMode();
		if (index < 0)
			index *= -1;
		programAdapter = new ProgramAdapter(getActivity(),programList,isDelete,index,groupStatus);
		gridView.setAdapter(programAdapter);
		if(isDelete){
			bottomView.setVisibility(View.VISIBLE);
			bottomView.requestLayout();
		}else{
			bottomView.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the same list instance the adapter was last built from.
	 */
	public List<Program> getProgramList() {
		return programList;
	}



}
