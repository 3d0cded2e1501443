/*
 * A ViewModel that takes the sensor data repository from SL once and holds a flag, true by
 * default, saying whether the minimum build version check is still pending.
 */
package it.quareza.coldchain.home;

import androidx.lifecycle.ViewModel;

import it.quareza.coldchain.data.ISensorDataRepository;
import it.quareza.coldchain.di.SL;

public class HomeModel extends ViewModel {
    private boolean toCheckMinimumBuildVersion = true;
    private final ISensorDataRepository sensorDataRepository;

    public HomeModel() {
        super();
        // This is null if SL.initAll has not bound the repository, because SL cannot instantiate
        // an interface.
        sensorDataRepository = SL.sensorDataRepository();
    }

    public void setToCheckMinimumBuildVersion(boolean toCheckMinimumBuildVersion) {
        this.toCheckMinimumBuildVersion = toCheckMinimumBuildVersion;
    }

    public boolean isToCheckMinimumBuildVersion() {
        return toCheckMinimumBuildVersion;
    }

    public ISensorDataRepository getSensorDataRepository() {
        return sensorDataRepository;
    }
}
