/*
 * Base fragment for shift-entry screens that is built from a ShiftCreateDto passed in its
 * arguments. On attach it keeps the host activity as a CreateCallback if the activity implements
 * that interface. onCreateView inflates the layout and reads the dto, then runs the subclass hooks
 * initTimes, bindViews and populateViews in that order, or finishes the activity when no dto was
 * passed. updateStore forwards a store choice to the onStoreChanged hook, and resetPrefs updates a
 * few preference flags for subclasses.
 */
package jp.co.solnevan.shiftboard.activity.shift.edit;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Date;

import jp.co.solnevan.shiftboard.dto.shift.ShiftCreateDto;
import jp.co.solnevan.shiftboard.dto.shift.ShiftStoreDto;
import jp.co.solnevan.shiftboard.fragment.BaseTabFragment;
import jp.co.solnevan.shiftboard.util.PreferenceHelper;

abstract public class BaseCooperationFragment extends BaseTabFragment{
    
    /**
     * Set in onCreateView from the "createShift" argument; every subclass hook reads it and runs
     * only when it is non-null.
     */
    private ShiftCreateDto createShift;
    private CreateCallback callback;
    /**
     * One handler shared by all instances; subclasses pass it to the calendar insert.
     */
    public static final Handler mainHandler = new Handler();
    
    public interface CreateCallback {
        public void saveCooperation(ShiftStoreDto selectedStore, String staffRole, Date startTime, Date endTime, String selfShiftId);
        public void onDismissed();
    }
    
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The callback stays null when the host does not implement CreateCallback, so
        // getCallback() can return null.
        if (activity instanceof CreateCallback) {
            callback = (CreateCallback) activity;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        //View
        final View view = inflateView(inflater, container);
        
        //Dtoの作成
        setCreateShift(getCreateShiftFromArgs(getArguments()));
        // Without a dto the activity is finished and the hooks are skipped, so initTimes,
        // bindViews and populateViews may assume getCreateShift() is non-null.
        if (getCreateShift() == null) {
            getActivity().finish();
            return view;
        }
        
        //変数初期化
        initTimes();
        //View生成
        bindViews(view);
        //Viewセット
        populateViews();
        
        return view;
    }
    /**
     * Template hooks: inflateView, then initTimes, bindViews and populateViews in that order;
     * onStoreChanged is reached only through updateStore.
     */
    abstract protected View inflateView(LayoutInflater inflater, ViewGroup container);
    abstract protected void initTimes();
    abstract protected void bindViews(View rootView);
    abstract protected void populateViews();
    abstract protected void onStoreChanged(ShiftStoreDto selectedStore);
    
    public ShiftCreateDto getCreateShiftFromArgs(Bundle args) {
        // Returns null when the bundle is null or holds nothing under "createShift", which makes
        // onCreateView finish the activity.
        return args!= null && args.getParcelable("createShift") != null ? (ShiftCreateDto) args.getParcelable("createShift") : null;
    }
    
    //getter・setter
    public ShiftCreateDto getCreateShift() {
        return createShift;
    }
    public CreateCallback getCallback() {
        return callback;
    }
    
    public void setCreateShift(ShiftCreateDto createShift) {
        this.createShift = createShift;
    }
    
    /**
     * Clears DEFAULT_SHOP, increments the review counter unless KEY_IS_NEED_REVIEW_APP is already
     * true, and removes CREATE_SHOP_INFO if it is stored.
     */
    protected void resetPrefs(){
        PreferenceHelper.putBooleanPreference(getContext(), "DEFAULT_SHOP", false);
        
        if(!PreferenceHelper.getBooleanPreference(getContext(), "KEY_IS_NEED_REVIEW_APP")){
            PreferenceHelper.incrementReviewAppCount(getContext());
        }
        
        if(PreferenceHelper.hasStoredKey(getContext(), "CREATE_SHOP_INFO")){
            PreferenceHelper.removePreference(getContext(), "CREATE_SHOP_INFO");
        }

    }
    
    public void updateStore(ShiftStoreDto selectedStore){
        onStoreChanged(selectedStore);
    }
}
