/*
 * Binds a list of SensorsCards to card views in a RecyclerView, one card per element. Each card
 * shows the sensor's name, temperature, battery, date and status, with the text chosen by matching
 * fixed strings in the item's fields. Tapping a card opens the data screen with the sensor name as
 * its argument when enableClick is 1. A value of 0 shows a wait toast instead, and any other value
 * does nothing.
 */
package it.quareza.coldchain.sensorComunication.cardview;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import it.quareza.coldchain.R;

import java.util.ArrayList;
import java.util.Objects;

public class SensorsCardAdapter extends RecyclerView.Adapter<SensorsCardAdapter.SensorHolder> {

    private final static String TAG = SensorsCardAdapter.class.getName();
    private Context context;
    /**
     * The adapter reads this list directly and getItemCount reports its size, so changes to it
     * must be followed by a RecyclerView notify call to appear.
     */
    private ArrayList<SensorsCards> sensors;
    /**
     * Looked up on each enabled click, not in the constructor.
     */
    private NavController navController;

    public SensorsCardAdapter(Context context,ArrayList<SensorsCards> sensors){
        this.context=context;
        this.sensors=sensors;
    }

    @Override
    public SensorHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the view itself.
        View view=LayoutInflater.from(context).inflate(R.layout.sensor_item_card,parent,false);

        return new SensorHolder(view);
    }

    @Override
    public void onBindViewHolder(SensorHolder holder, int position) {
        final SensorsCards sensorItem = sensors.get(position);

        holder.SetDetails(sensorItem);
        // The listener is replaced on each bind, so it always captures the item now at this
        // position.
        holder.itemView.setOnClickListener(v -> {
            Log.i(TAG, "onClick: clicked");
            if(sensorItem.getEnableClick() == 1) {
                final Bundle sensorName = new Bundle();
                sensorName.putString("sensorName", sensorItem.getSensorName());
                // The controller comes from the nav host of the view's activity; requireNonNull
                // throws if that host fragment is absent.
                navController = Objects.requireNonNull((NavHostFragment) ((AppCompatActivity) v.getContext()).getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController();
                // The bundle carries the name under the key "sensorName".
                navController.navigate(R.id.dataFragment,sensorName);
            }
            else if(sensorItem.getEnableClick() == 0)
                Toast.makeText(context,context.getString(R.string.wait_operation),Toast.LENGTH_SHORT ).show();
        });
    }

    @Override
    public int getItemCount() {
        return sensors.size();
    }

    class SensorHolder extends RecyclerView.ViewHolder{
        private TextView  txtSensorName,txtSensorTemperature,txtSensorBattery,txtSensorDateTime,txtStatus;

        public SensorHolder(View itemView){
            super(itemView);

            txtSensorName=itemView.findViewById(R.id.txtSensorName);
            txtSensorTemperature=itemView.findViewById(R.id.txtSensorTemperature);
            txtSensorBattery=itemView.findViewById(R.id.txtSensorBattery);
            txtSensorDateTime=itemView.findViewById(R.id.txtSensorDateTime);
            txtStatus= itemView.findViewById(R.id.txtStatus);
        }

        /**
         * Each field is written only when non-empty, so an empty field keeps whatever text the
         * recycled view had from an earlier bind.
         */
        void SetDetails(SensorsCards sensorsCards){
            txtSensorName.setText(sensorsCards.getSensorName());

            // "OK" shows a configuration line and "Not connected" is shown as is. Any other value
            // follows the last_temperature label, e.g. "4.5" gives that label then 4.5.
            if (!sensorsCards.getTemperature().isEmpty()){
                if(sensorsCards.getTemperature().equals("OK"))
                    txtSensorTemperature.setText("Temperature sensor configuration : ".concat(sensorsCards.getTemperature()));
                else if (sensorsCards.getTemperature().equals("Not connected"))
                    txtSensorTemperature.setText(sensorsCards.getTemperature());
                else
                    txtSensorTemperature.setText(context.getString(R.string.last_temperature).concat(sensorsCards.getTemperature()));
            }

            // "OK" shows a configuration line and text containing "Rssi: " is shown unchanged. Any
            // other value sits between the battery and volt labels, e.g. "3.0" becomes the battery
            // label, 3.0, then the volt string.
            if (!sensorsCards.getBattery().isEmpty()){
                if(sensorsCards.getBattery().equals("OK"))
                    txtSensorBattery.setText("Battery sensor configuration : ".concat(sensorsCards.getBattery()));
                else if (sensorsCards.getBattery().contains("Rssi: "))
                    txtSensorBattery.setText(sensorsCards.getBattery());
                else
                    txtSensorBattery.setText(context.getString(R.string.battery).concat(sensorsCards.getBattery()).concat(context.getString(R.string.volt)));
            }

            if (!sensorsCards.getDateTime().isEmpty())
                txtSensorDateTime.setText(context.getString(R.string.date).concat(sensorsCards.getDateTime()));

            // "OK" shows the data_saved message, and any other info is appended to the data_status
            // label.
            if (!sensorsCards.getInfo().isEmpty()){
                if(sensorsCards.getInfo().equals("OK"))
                    txtStatus.setText(context.getString(R.string.data_saved));
                else
                    txtStatus.setText(context.getString(R.string.data_status).concat(sensorsCards.getInfo()));
            }


        }

    }
}
