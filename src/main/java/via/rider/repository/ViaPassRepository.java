package via.rider.repository;

import android.content.Context;

import via.rider.infra.repository.BaseRepository;

/**
 * Whether ViaPass can be offered to the rider: a pass can be bought or one is already active,
 * as the last account reply said.
 */
public class ViaPassRepository extends BaseRepository {

    private static final String VIA_PASS_PREFS = "via.rider.repository.VIA_PASS_PREFS";
    private static final String VIA_PASS_AVAILABLE = "via.rider.repository.VIA_PASS_AVAILABLE";

    public ViaPassRepository(Context context) {
        super(context, VIA_PASS_PREFS);
    }

    public void setViaPassAvailable(boolean available) {
        setBoolean(VIA_PASS_AVAILABLE, available);
    }
}
