/*
 * Binds a notary details form, held in a ScrollView, to a NotaryModel and a NotaryDetailsContract
 * in both directions. Five observable model fields flow into the widgets in executeBindings: file
 * name, completion switch, pages, pages after and pin code. Text watchers and a checked listener
 * push user edits back through the InverseBindingListener fields. Every setter and field-change
 * callback ORs a bit into mDirtyFlags under the object lock and requests a rebind. executeBindings
 * then takes and clears those bits and touches only the widgets whose bits are set, while the save
 * button forwards clicks to the contract through _internalCallbackOnClick.
 */
package com.lordevo.databinding;

import android.view.View;

import com.lordevo.R;
import com.lordevo.router.ui.fragments.notary.NotaryDetailsContract;
import com.lordevo.router.ui.fragments.notary.model.NotaryModel;

public class FragmentNotaryDetailsBindingImpl extends FragmentNotaryDetailsBinding implements com.lordevo.generated.callback.OnClickListener.Listener {

    /**
     * There are no included layouts, so mapBindings receives null here.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots in the bindings array for views that have an id but no bound
     * expression. Slots 7 to 15 come from here, slot 0 is the root, and slots 1 to 6 are the bound
     * widgets whose tags are cleared in the constructor.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.secLabel, 7);
        sViewsWithIds.put(R.id.textView7, 8);
        sViewsWithIds.put(R.id.textView8, 9);
        sViewsWithIds.put(R.id.textView9, 10);
        sViewsWithIds.put(R.id.textView10, 11);
        sViewsWithIds.put(R.id.textView11, 12);
        sViewsWithIds.put(R.id.textView12, 13);
        sViewsWithIds.put(R.id.textView13, 14);
        sViewsWithIds.put(R.id.buttonLayout, 15);
    }
    /**
     * Slot 0 of the bindings array, the layout's root; only its tag is touched here.
     */
    private final android.widget.ScrollView rootScrollView;
    // Inverse Binding Event Handlers
    private android.databinding.InverseBindingListener notaryCompleteandroidCheckedAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of notary.notaryComplete.get()
            //         is notary.notaryComplete.set((java.lang.Boolean) callbackArg_0)
            boolean callbackArg_0 = notaryComplete.isChecked();
            // localize variables for thread safety
            // notary
            com.lordevo.router.ui.fragments.notary.model.NotaryModel modelNotaryNotaryComplete__model = mNotary;
            // notary.notaryComplete
            android.databinding.ObservableField<java.lang.Boolean> modelNotaryNotaryComplete__modelNotaryComplete = null;
            // notary != null
            boolean modelNotaryJavaLangObjectNull = false;
            // notary.notaryComplete != null
            boolean modelNotaryNotaryCompleteJavaLangObjectNull = false;



            modelNotaryJavaLangObjectNull = (modelNotaryNotaryComplete__model) != (null);
            if (modelNotaryJavaLangObjectNull) {


                modelNotaryNotaryComplete__modelNotaryComplete = modelNotaryNotaryComplete__model.getNotaryComplete();

                modelNotaryNotaryCompleteJavaLangObjectNull = (modelNotaryNotaryComplete__modelNotaryComplete) != (null);
                if (modelNotaryNotaryCompleteJavaLangObjectNull) {




                    modelNotaryNotaryComplete__modelNotaryComplete.set(((boolean) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Follows the same pattern for the file name text: the adapter's getTextString reads the
     * current text into notary.notaryFileName. The change comes back as local id 0 and flag 0x1.
     */
    private android.databinding.InverseBindingListener notaryFileNameandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of notary.notaryFileName.get()
            //         is notary.notaryFileName.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(notaryFileName);
            // localize variables for thread safety
            // notary
            com.lordevo.router.ui.fragments.notary.model.NotaryModel modelNotaryNotaryFileName__model = mNotary;
            // notary != null
            boolean modelNotaryJavaLangObjectNull = false;
            // notary.notaryFileName
            android.databinding.ObservableField<java.lang.String> modelNotaryNotaryFileName = null;
            // notary.notaryFileName != null
            boolean modelNotaryNotaryFileNameJavaLangObjectNull = false;



            modelNotaryJavaLangObjectNull = (modelNotaryNotaryFileName__model) != (null);
            if (modelNotaryJavaLangObjectNull) {


                modelNotaryNotaryFileName = modelNotaryNotaryFileName__model.getNotaryFileName();

                modelNotaryNotaryFileNameJavaLangObjectNull = (modelNotaryNotaryFileName) != (null);
                if (modelNotaryNotaryFileNameJavaLangObjectNull) {




                    modelNotaryNotaryFileName.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Copies the notaryPages text into notary.notaryPages; the change returns as local id 3 and
     * flag 0x8.
     */
    private android.databinding.InverseBindingListener notaryPagesandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of notary.notaryPages.get()
            //         is notary.notaryPages.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(notaryPages);
            // localize variables for thread safety
            // notary.notaryPages
            android.databinding.ObservableField<java.lang.String> modelNotaryNotaryPages = null;
            // notary
            com.lordevo.router.ui.fragments.notary.model.NotaryModel modelNotaryNotaryPages__model = mNotary;
            // notary != null
            boolean modelNotaryJavaLangObjectNull = false;
            // notary.notaryPages != null
            boolean modelNotaryNotaryPagesJavaLangObjectNull = false;



            modelNotaryJavaLangObjectNull = (modelNotaryNotaryPages__model) != (null);
            if (modelNotaryJavaLangObjectNull) {


                modelNotaryNotaryPages = modelNotaryNotaryPages__model.getNotaryPages();

                modelNotaryNotaryPagesJavaLangObjectNull = (modelNotaryNotaryPages) != (null);
                if (modelNotaryNotaryPagesJavaLangObjectNull) {




                    modelNotaryNotaryPages.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Copies the notaryPagesAfter text into notary.notaryPagesAfter; the change returns as local
     * id 4 and flag 0x10.
     */
    private android.databinding.InverseBindingListener notaryPagesAfterandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of notary.notaryPagesAfter.get()
            //         is notary.notaryPagesAfter.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(notaryPagesAfter);
            // localize variables for thread safety
            // notary
            com.lordevo.router.ui.fragments.notary.model.NotaryModel modelNotaryNotaryPagesAfter__model = mNotary;
            // notary.notaryPagesAfter
            android.databinding.ObservableField<java.lang.String> modelNotaryNotaryPagesAfter = null;
            // notary.notaryPagesAfter != null
            boolean modelNotaryNotaryPagesAfterJavaLangObjectNull = false;
            // notary != null
            boolean modelNotaryJavaLangObjectNull = false;


            modelNotaryJavaLangObjectNull = (modelNotaryNotaryPagesAfter__model) != (null);
            if (modelNotaryJavaLangObjectNull) {


                modelNotaryNotaryPagesAfter = modelNotaryNotaryPagesAfter__model.getNotaryPagesAfter();

                modelNotaryNotaryPagesAfterJavaLangObjectNull = (modelNotaryNotaryPagesAfter) != (null);
                if (modelNotaryNotaryPagesAfterJavaLangObjectNull) {




                    modelNotaryNotaryPagesAfter.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Copies the pinCode text into notary.pinCode as a String; the change returns as local id 2
     * and flag 0x4.
     */
    private android.databinding.InverseBindingListener pinCodeandroidTextAttrChanged = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of notary.pinCode.get()
            //         is notary.pinCode.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = android.databinding.adapters.TextViewBindingAdapter.getTextString(pinCode);
            // localize variables for thread safety
            // notary != null
            boolean modelNotaryJavaLangObjectNull = false;
            // notary.pinCode
            android.databinding.ObservableField<java.lang.String> modelNotaryPinCode = null;
            // notary
            com.lordevo.router.ui.fragments.notary.model.NotaryModel modelNotaryPinCode__model = mNotary;
            // notary.pinCode != null
            boolean modelNotaryPinCodeJavaLangObjectNull = false;



            modelNotaryJavaLangObjectNull = (modelNotaryPinCode__model) != (null);
            if (modelNotaryJavaLangObjectNull) {


                modelNotaryPinCode = modelNotaryPinCode__model.getPinCode();

                modelNotaryPinCodeJavaLangObjectNull = (modelNotaryPinCode) != (null);
                if (modelNotaryPinCodeJavaLangObjectNull) {




                    modelNotaryPinCode.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Click adapter for the save button, built with source id 1. It calls back into
     * _internalCallbackOnClick on this binding.
     */
    private final android.view.View.OnClickListener saveButtonCallback;

    /**
     * Holds one bit per watched field, per variable and for a full refresh, as listed in the flag
     * mapping at the end. It starts as all ones, but the constructor's invalidateAll replaces that
     * with 0x80. Every mask tested in executeBindings includes 0x80, so the first pass still binds
     * everything.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
    public FragmentNotaryDetailsBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Finds the 16 views, slots 0 to 15, in the inflated tree. Bound views are found by their
        // tags and the rest through sViewsWithIds.
        this(bindingComponent, root, android.databinding.ViewDataBinding.mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private FragmentNotaryDetailsBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 5 is the number of observable fields this binding can watch, matching local ids 0 to
        // 4 in onFieldChange and updateRegistration.
        super(bindingComponent, root, 5
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.Switch) bindings[5]
            , (android.widget.EditText) bindings[4]
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[3]
            , (android.widget.EditText) bindings[1]
            , (android.widget.Button) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            );
        // Clears the tags that mapBindings used to locate the bound views, leaving those tags free
        // for other use.
        this.notaryComplete.setTag(null);
        this.notaryFileName.setTag(null);
        this.notaryPages.setTag(null);
        this.notaryPagesAfter.setTag(null);
        this.pinCode.setTag(null);
        this.rootScrollView = (android.widget.ScrollView) bindings[0];
        this.rootScrollView.setTag(null);
        this.saveButton.setTag(null);
        // Links this binding to the root view so it can be looked up again from that view.
        setRootTag(root);
        // listeners
        saveButtonCallback = new com.lordevo.generated.callback.OnClickListener(this, 1);
        // This must run after saveButtonCallback is assigned, because the first pass attaches that
        // listener to the button.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs the flags, since 0x80 alone makes every block in
                // executeBindings run.
                mDirtyFlags = 0x80L;
        }
        // Schedules executeBindings instead of running it now, so several changes in a row
        // collapse into one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including a field bit raised by a model change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The framework calls this with numeric variable ids: 2 is the contract and 7 the notary, the
     * same ids the setters pass to notifyPropertyChanged. Any other id returns false and changes
     * nothing. A non-null object of the wrong type for 2 or 7 throws ClassCastException.
     */
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (2 == variableId) {
            setContract((NotaryDetailsContract) variable);
        }
        else if (7 == variableId) {
            setNotary((NotaryModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setContract(NotaryDetailsContract Contract) {
        this.mContract = Contract;
        synchronized(this) {
            // Bit 0x20 is outside the 0xdf model mask and no widget block tests it, so a new
            // contract schedules a pass that rebinds nothing. Clicks read mContract at the moment
            // they happen.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    public void setNotary(NotaryModel Notary) {
        this.mNotary = Notary;
        synchronized(this) {
            // Bit 0x40 is in every field mask, so a new notary re-reads and re-registers all five
            // fields. For example, setNotary(m) leaves the flags at 0x40. ANDing 0x40 with 0xc1,
            // 0xc2, 0xc4, 0xc8 and 0xd0 is nonzero each time, but 0x40 & 0x80 is zero, so the
            // widgets get new values and the listeners are not attached again.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration in executeBindings: 0 file name, 1
        // complete, 2 pin code, 3 pages, 4 pages after. Any other slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeNotaryNotaryFileName((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeNotaryNotaryComplete((android.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeNotaryPinCode((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeNotaryNotaryPages((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeNotaryNotaryPagesAfter((android.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeNotaryNotaryFileName(android.databinding.ObservableField<java.lang.String> NotaryNotaryFileName, int fieldId) {
        // fieldId 0 is the whole-value change that ObservableField.set reports. Only that change
        // marks the field dirty and returns true, which makes the framework request a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeNotaryNotaryComplete(android.databinding.ObservableField<java.lang.Boolean> NotaryNotaryComplete, int fieldId) {
        // Flag 0x2 drives only the switch refresh.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeNotaryPinCode(android.databinding.ObservableField<java.lang.String> NotaryPinCode, int fieldId) {
        // Flag 0x4 drives only the pin code text.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeNotaryNotaryPages(android.databinding.ObservableField<java.lang.String> NotaryNotaryPages, int fieldId) {
        // Flag 0x8 drives only the pages text.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeNotaryNotaryPagesAfter(android.databinding.ObservableField<java.lang.String> NotaryNotaryPagesAfter, int fieldId) {
        // Flag 0x10 drives only the pages-after text.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags in one locked step. Changes that arrive during this pass set
        // new bits and cause another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String modelNotaryNotaryFileNameGet = null;
        java.lang.Boolean modelNotaryNotaryCompleteGet = null;
        java.lang.String modelNotaryPinCodeGet = null;
        // These locals hold the variables fixed for the whole pass, even if a setter runs
        // meanwhile.
        com.lordevo.router.ui.fragments.notary.NotaryDetailsContract contract = mContract;
        com.lordevo.router.ui.fragments.notary.model.NotaryModel notary = mNotary;
        java.lang.String modelNotaryNotaryPagesGet = null;
        android.databinding.ObservableField<java.lang.String> modelNotaryNotaryFileName = null;
        android.databinding.ObservableField<java.lang.String> modelNotaryNotaryPagesAfter = null;
        android.databinding.ObservableField<java.lang.String> modelNotaryNotaryPages = null;
        boolean modelNotaryNotaryCompleteJavaLangBooleanUnbox = false;
        android.databinding.ObservableField<java.lang.Boolean> modelNotaryNotaryComplete = null;
        android.databinding.ObservableField<java.lang.String> modelNotaryPinCode = null;
        java.lang.String modelNotaryNotaryPagesAfterGet = null;
        boolean modelNotaryJavaLangObjectNull = false;
        boolean modelNotaryNotaryFileNameJavaLangObjectNull = false;
        boolean modelNotaryNotaryCompleteJavaLangObjectNull = false;
        boolean modelNotaryNotaryPagesAfterJavaLangObjectNull = false;
        boolean modelNotaryPinCodeJavaLangObjectNull = false;
        boolean modelNotaryNotaryPagesJavaLangObjectNull = false;

        // 0xdf covers every bit except the contract's 0x20, because only field, notary or
        // full-refresh bits require reading the notary.
        if ((dirtyFlags & 0xdfL) != 0) {



                    // notary != null
                    modelNotaryJavaLangObjectNull = (notary) != (null);

            // Re-reads the file name field when that field, the notary, or a full refresh is
            // dirty: 0xc1 = 0x80 | 0x40 | 0x1.
            if ((dirtyFlags & 0xc1L) != 0) {

                        if (modelNotaryJavaLangObjectNull) {


                            // notary.notaryFileName
                            modelNotaryNotaryFileName = notary.getNotaryFileName();
                        }
                        // Moves the watch for local id 0 to the current field. With a null notary
                        // this passes null, which stops watching the old field.
                        updateRegistration(0, modelNotaryNotaryFileName);

                        // notary.notaryFileName != null
                        modelNotaryNotaryFileNameJavaLangObjectNull = (modelNotaryNotaryFileName) != (null);
                if ((dirtyFlags & 0xc1L) != 0) {
                    if (modelNotaryNotaryFileNameJavaLangObjectNull) {




                        modelNotaryNotaryFileNameGet = modelNotaryNotaryFileName.get();
                    }
                }
            }
            // 0xc2 = 0x80 | 0x40 | 0x2, the completion field's mask.
            if ((dirtyFlags & 0xc2L) != 0) {

                        if (modelNotaryJavaLangObjectNull) {


                            // notary.notaryComplete
                            modelNotaryNotaryComplete = notary.getNotaryComplete();
                        }
                        updateRegistration(1, modelNotaryNotaryComplete);

                        // notary.notaryComplete != null
                        modelNotaryNotaryCompleteJavaLangObjectNull = (modelNotaryNotaryComplete) != (null);
                if ((dirtyFlags & 0xc2L) != 0) {
                    if (modelNotaryNotaryCompleteJavaLangObjectNull) {




                        modelNotaryNotaryCompleteGet = modelNotaryNotaryComplete.get();

                                // safeUnbox turns a null Boolean into false, so a field holding
                                // null shows the switch unchecked.
                                modelNotaryNotaryCompleteJavaLangBooleanUnbox = android.databinding.ViewDataBinding.safeUnbox(modelNotaryNotaryCompleteGet);
                    }
                }
            }
            // 0xc4 = 0x80 | 0x40 | 0x4, the pin code mask.
            if ((dirtyFlags & 0xc4L) != 0) {

                        if (modelNotaryJavaLangObjectNull) {


                            // notary.pinCode
                            modelNotaryPinCode = notary.getPinCode();
                        }
                        updateRegistration(2, modelNotaryPinCode);

                        // notary.pinCode != null
                        modelNotaryPinCodeJavaLangObjectNull = (modelNotaryPinCode) != (null);
                if ((dirtyFlags & 0xc4L) != 0) {
                    if (modelNotaryPinCodeJavaLangObjectNull) {




                        modelNotaryPinCodeGet = modelNotaryPinCode.get();
                    }
                }
            }
            // 0xc8 = 0x80 | 0x40 | 0x8, the pages mask.
            if ((dirtyFlags & 0xc8L) != 0) {

                        if (modelNotaryJavaLangObjectNull) {


                            // notary.notaryPages
                            modelNotaryNotaryPages = notary.getNotaryPages();
                        }
                        updateRegistration(3, modelNotaryNotaryPages);

                        // notary.notaryPages != null
                        modelNotaryNotaryPagesJavaLangObjectNull = (modelNotaryNotaryPages) != (null);
                if ((dirtyFlags & 0xc8L) != 0) {
                    if (modelNotaryNotaryPagesJavaLangObjectNull) {




                        modelNotaryNotaryPagesGet = modelNotaryNotaryPages.get();
                    }
                }
            }
            // 0xd0 = 0x80 | 0x40 | 0x10, the pages-after mask.
            if ((dirtyFlags & 0xd0L) != 0) {

                        if (modelNotaryJavaLangObjectNull) {


                            // notary.notaryPagesAfter
                            modelNotaryNotaryPagesAfter = notary.getNotaryPagesAfter();
                        }
                        updateRegistration(4, modelNotaryNotaryPagesAfter);

                        // notary.notaryPagesAfter != null
                        modelNotaryNotaryPagesAfterJavaLangObjectNull = (modelNotaryNotaryPagesAfter) != (null);
                if ((dirtyFlags & 0xd0L) != 0) {
                    if (modelNotaryNotaryPagesAfterJavaLangObjectNull) {




                        modelNotaryNotaryPagesAfterGet = modelNotaryNotaryPagesAfter.get();
                    }
                }
            }
        }
        // Widget writes run only after all reads are done. If the notary or a field is null, the
        // locals keep their defaults, so the switch is set to false and the texts to null rather
        // than left unchanged.
        if ((dirtyFlags & 0xc2L) != 0) {

            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.notaryComplete, modelNotaryNotaryCompleteJavaLangBooleanUnbox);
        }
        // Only a full refresh attaches the listeners, and the constructor's invalidateAll makes
        // sure that happens on the first pass. The adapters swap out any watcher they set earlier
        // rather than stacking another one.
        if ((dirtyFlags & 0x80L) != 0) {

            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.notaryComplete, (android.widget.CompoundButton.OnCheckedChangeListener)null, (android.databinding.InverseBindingListener)notaryCompleteandroidCheckedAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.notaryFileName, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, (android.databinding.InverseBindingListener)notaryFileNameandroidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.notaryPages, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, (android.databinding.InverseBindingListener)notaryPagesandroidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.notaryPagesAfter, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, (android.databinding.InverseBindingListener)notaryPagesAfterandroidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.pinCode, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, (android.databinding.InverseBindingListener)pinCodeandroidTextAttrChanged);
            this.saveButton.setOnClickListener(saveButtonCallback);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            // The adapter's setText leaves the EditText alone when the text already matches. Text
            // the user just typed, echoed back through the model, therefore does not reset the
            // cursor.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.notaryFileName, modelNotaryNotaryFileNameGet);
        }
        if ((dirtyFlags & 0xc8L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.notaryPages, modelNotaryNotaryPagesGet);
        }
        if ((dirtyFlags & 0xd0L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.notaryPagesAfter, modelNotaryNotaryPagesAfterGet);
        }
        if ((dirtyFlags & 0xc4L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.pinCode, modelNotaryPinCodeGet);
        }
    }
    // Listener Stub Implementations
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // contract != null
        boolean contractJavaLangObjectNull = false;
        // contract
        com.lordevo.router.ui.fragments.notary.NotaryDetailsContract contract_ = mContract;



        // sourceId is not checked because the only listener here uses id 1. With no contract
        // bound, the click does nothing.
        contractJavaLangObjectNull = (contract_) != (null);
        if (contractJavaLangObjectNull) {


            contract_.onSaveButtonClicked(callbackArg_0);
        }
    }
    /* flag mapping
        flag 0 (0x1L): notary.notaryFileName
        flag 1 (0x2L): notary.notaryComplete
        flag 2 (0x4L): notary.pinCode
        flag 3 (0x8L): notary.notaryPages
        flag 4 (0x10L): notary.notaryPagesAfter
        flag 5 (0x20L): contract
        flag 6 (0x40L): notary
        flag 7 (0x80L): null
    flag mapping end*/
}
