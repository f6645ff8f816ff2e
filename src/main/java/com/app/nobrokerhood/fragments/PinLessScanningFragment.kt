/*
 * Shows a bottom sheet that broadcasts the user's pass code as a Bluetooth beacon and waits for a
 * database entry confirming it was received. onViewCreated arms an 8000 ms timeout and checks the
 * stored login values. It then registers a Bluetooth state receiver, starts advertising (or asks
 * for Bluetooth to be switched on and advertises when the receiver sees STATE_ON), and attaches a
 * listener to the person's beacon node. A fresh updatedTime there opens the success sheet, while
 * the timeout instead shows a proximity toast. Both paths stop advertising and dismiss, and
 * stopping turns Bluetooth off again when it was seen off.
 */
package com.app.nobrokerhood.fragments

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentManager
import com.app.doorcore.preferences.PreferenceStore
import com.app.nobrokerhood.R
import com.app.nobrokerhood.app.DoorAppController
import com.app.nobrokerhood.utilities.DoorUtilities
import com.app.nobrokerhood.utilities.AppUtils
import com.app.nobrokerhood.utilities.Logger
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.BeaconTransmitter
import org.apache.commons.codec.binary.Hex
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.UUID

class PinLessScanningFragment : BottomSheetDialogFragment(),View.OnClickListener{

    /**
     * Bound to the looper of the thread that constructs the fragment, and used only for the
     * timeout runnable.
     */
    private var handler = Handler()
    private val scanTimeoutMs = 8000
    private val logTag = "PinLessBottomScanningDi"
    private var beaconRef : DatabaseReference? = null
    private var beaconListener : ValueEventListener? = null
    private var timeoutRunnable : Runnable? = null
    private var bluetoothAdapter : BluetoothAdapter? = null
    private var transmitter : BeaconTransmitter? = null
    private var stateReceiver : BroadcastReceiver? = null
    /**
     * Holds whether the adapter reported enabled when checkBluetoothState ran; stopAdvertising
     * disables Bluetooth whenever this is false.
     */
    private var bluetoothEnabled : Boolean = false

    companion object ScanningLauncher {
        /**
         * Opens a new scanning sheet under the given tag and logs the beacon_scanning event; the
         * reSync button relaunches through here with an empty tag.
         */
        fun show(fragmentManager: FragmentManager, tag :String){
            val dialogFragment = PinLessScanningFragment()
            dialogFragment.show(fragmentManager,tag)
            AppUtils.getInstance().logEvent("beacon","beacon_scanning")
        }
    }

    /**
     * Listens on society/<selected society id>/beacon/<person id>, and a change counts as
     * confirmation only when updatedTime is less than 2000 ms older than this device's clock. For
     * example, a value 1500 ms old shows success, while one 3000 ms old is ignored, and snapshots
     * without updatedTime are skipped.
     */
    private fun startBeaconListener(){
        beaconListener = object : ValueEventListener{
            override fun onCancelled(error: DatabaseError) {
                Logger.error(logTag,"beacon database error")
            }
            override fun onDataChange(snapshot: DataSnapshot) {
                Logger.error(logTag,"beacon onDataChanged")
                if(snapshot.hasChild("updatedTime")){
                   val updateTime = snapshot.child("updatedTime").getValue(Long::class.java)
                    val gateType = snapshot.child("gateName").getValue(String::class.java)
                    val timeDiff = System.currentTimeMillis() - updateTime!!
                    Logger.error(logTag,"diff time "+timeDiff)
                    if(timeDiff < 2000 ){
                    showSuccessAndDismiss()
                    }
                }
            }
        }

        beaconRef = FirebaseDatabase.getInstance().reference.child("society").child(AppUtils.getInstance().getSelectedSocietyId(DoorAppController.getInstance())).child("beacon").child(AppUtils.getInstance().getPersonId(DoorAppController.getInstance()))
        beaconRef!!.addValueEventListener(beaconListener!!)

    }


    /**
     * Does nothing when startBeaconListener never ran, for example when the login check dismissed
     * the sheet early.
     */
    fun stopBeaconListener(){
        if(beaconListener !=null && beaconRef !=null){
            beaconRef!!.removeEventListener(beaconListener!!)
        }
    }

    /**
     * Posts a one-shot runnable that waits scanTimeoutMs (8000 ms), then shows a proximity toast,
     * stops advertising and dismisses if the sheet is still visible. Any earlier timeout is
     * cancelled first, so only one is ever pending.
     */
    private fun scheduleTimeout(){

        cancelTimeout()

        timeoutRunnable = object : Runnable {
            override fun run() {
                Logger.error(logTag, "calback triggered")
                AppUtils.getInstance().showToast("Please ensure near 1m radius from Guard Device",DoorAppController.getInstance())
                stopAdvertising()
                if (isVisible) {
                    dismiss()
                }
            }
        }
        handler.postDelayed(timeoutRunnable!!,scanTimeoutMs.toLong())
        Logger.error(logTag,"attaching callback")
    }

    private fun cancelTimeout(){
        if(timeoutRunnable != null) {
            // The null token matches every pending callback on handler, which in this class is
            // only the timeout runnable.
            handler.removeCallbacksAndMessages(null)
            Logger.error(logTag, "removing callback")

        }
    }

    /**
     * onViewCreated calls this after enableBluetoothAndAdvertise, and the enable request is
     * asynchronous, so the flag reflects the state seen at that moment.
     */
    private fun checkBluetoothState(){
        if(bluetoothAdapter == null){
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        }
        if(bluetoothAdapter!!.isEnabled){
            bluetoothEnabled = true
        }
    }

    /**
     * Advertises at once when the adapter is on; otherwise it requests enable and relies on the
     * state receiver calling back here on STATE_ON.
     */
    private fun enableBluetoothAndAdvertise(){
        if(bluetoothAdapter == null){
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        }
        if(bluetoothAdapter!!.isEnabled) {
            startAdvertising()
        }else{
            bluetoothAdapter?.enable()
        }
    }

    private fun startAdvertising(){

        try {
            // Pad the code to 32 hex digits so it decodes to the 16 bytes of the beacon UUID
            val uuidString = "00000000000000000000000000" + DoorUtilities.getInstance().getPassCode()
            val hexArray : CharArray = uuidString.toCharArray()
            // decodeHex throws on odd-length or non-hex input, which the catch below logs; with a
            // six-digit code the 32 characters decode to 16 bytes.
            val personIdByteArray: ByteArray = Hex.decodeHex(hexArray)
            // Bytes 0 to 7, read big-endian as ByteBuffer does by default, become the UUID's high
            // half and bytes 8 to 15 its low half; fewer than 16 decoded bytes make these wraps
            // throw.
            val bb = ByteBuffer.wrap(personIdByteArray, 0, 8)
            val high = bb.getLong()
            val bb2 = ByteBuffer.wrap(personIdByteArray, 8, 8)
            val low = bb2.getLong()
            val m = UUID(high, low)
            val uuidFinal = m.toString()
            Logger.error(logTag,"beacon uuid : "+uuidFinal)
            val beacon =  Beacon.Builder().setId1(uuidFinal)
                    .setId2("1")
                    .setId3("2")
                    .setManufacturer(0x0118)
                    .setTxPower(-68)
                    .setManufacturer(0x004c)
                    .setBluetoothAddress("58:64:58:C4:7D:A0")
                    .setBluetoothName("TRACABLE")
                    .setDataFields(Arrays.asList<Long>(0L))
                    .build()
            // The layout describes three identifiers, a power byte and one data field, matching
            // the values set on the beacon above.
            val beaconParser = BeaconParser()
                    .setBeaconLayout("m:2-3=beac,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25")
            // Replaces any earlier transmitter reference, so stopAdvertising acts only on the
            // latest one.
            transmitter = BeaconTransmitter(context, beaconParser)
            transmitter!!.startAdvertising(beacon, BeaconAdvertiseCallback())
        }catch (e:Exception){
            Logger.logException(e)
        }

    }

    /**
     * Creates and stores the receiver, which ignores every broadcast except a Bluetooth state
     * change to STATE_ON.
     */
    private fun createStateReceiver(): BroadcastReceiver {
        stateReceiver =   object : BroadcastReceiver(){
            override fun onReceive(context: Context, intent: Intent) {
                // Start advertising once Bluetooth has been switched on
                if(intent.action == BluetoothAdapter.ACTION_STATE_CHANGED){
                    val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,BluetoothAdapter.ERROR)
                    if(state == BluetoothAdapter.STATE_ON){
                        enableBluetoothAndAdvertise()
                    }
                }
            }

        }
        return stateReceiver as BroadcastReceiver
    }

    /**
     * Registers on the host activity for adapter state changes; onDestroyView unregisters the
     * receiver and clears the field.
     */
    private fun registerStateReceiver(){
        if(stateReceiver == null){
            createStateReceiver()
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        activity?.registerReceiver(stateReceiver,intentFilter)

    }

    /**
     * Opens the success sheet through the same fragment manager before this sheet dismisses, and
     * stops advertising so the code is no longer broadcast.
     */
    private fun showSuccessAndDismiss(){
        fragmentManager?.let {
            PinLessSuccessFragment.show(it,logTag)
        }
        stopAdvertising()
        dismiss()
    }

    /**
     * This runs again from onDismiss after the timeout or success path has already called it. The
     * isStarted check turns the second stop into a no-op.
     */
    private fun stopAdvertising(){
        if(transmitter != null && transmitter!!.isStarted){
            transmitter!!.stopAdvertising()
        }
        if(!bluetoothEnabled){
            bluetoothAdapter?.disable()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pin_less_scanning_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.userNameTextView).text = AppUtils.getInstance().getUserName(activity)

        val appUtils = AppUtils.getInstance()
        val flatName = appUtils.resolveSelectedApartment()
        // The apartment name is shown only when every level is non-null; otherwise the layout's
        // own text stays.
        if(flatName != null && flatName.apartment != null && flatName.apartment.name != null){
            view.findViewById<TextView>(R.id.flatNameTextView).text = flatName.apartment.name
        }

        view.findViewById<AppCompatImageView>(R.id.closeImageView).setOnClickListener(this)
        // Armed before the login check; if the sheet dismisses early, the runnable skips dismiss
        // because the sheet is not visible, and onDestroy removes it.
        scheduleTimeout()

        val token = PreferenceStore.getInstance().getString(DoorAppController.getInstance().applicationContext,
            "user_email", "")
        val password = PreferenceStore.getInstance().getString(DoorAppController.getInstance().applicationContext,
            "user_password", "")

        // Dismisses only when both the stored email and password are empty; if either one is
        // present, setup continues.
        if(TextUtils.isEmpty(token) && TextUtils.isEmpty(password)){
            AppUtils.getInstance().showToast("User is not loggedin", activity)
            dismiss()
            return
        }

        // The receiver is registered before the enable request, so the STATE_ON broadcast that
        // follows reaches it.
        registerStateReceiver()
        enableBluetoothAndAdvertise()
        checkBluetoothState()
        startBeaconListener()
    }

    override fun onClick(v: View?) {
        when(v?.id){
            // Dismisses and immediately opens a fresh scanning sheet, which restarts the timeout,
            // advertising and listener.
            R.id.reSync -> {
                dismiss()
                fragmentManager?.let {
                    PinLessScanningFragment.show(it,"")
                }
            }
            R.id.closeImageView -> dismiss()
        }
    }

    /**
     * After unregistering here, a later STATE_ON no longer starts advertising once the view is
     * gone.
     */
    override fun onDestroyView() {
        if(stateReceiver != null){
            activity?.unregisterReceiver(stateReceiver)
            stateReceiver = null
        }
        super.onDestroyView()
    }

    /**
     * Every dismissal path, including the close icon and back, stops advertising here.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        stopAdvertising()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The timeout and database listener outlive dismissal and are removed only here.
        cancelTimeout()
        stopBeaconListener()
    }
}
