/*
 * Builds the choices for a top-up screen: face values, a variant with one value marked selected,
 * and a fixed set of mobile networks. Every call creates new lists and new objects, so a caller
 * can change what it gets without affecting later calls. Name lookup rebuilds the network list and
 * scans it.
 */
package sugar.dropfood.util;

import java.util.ArrayList;
import java.util.List;

import sugar.dropfood.R;
import sugar.dropfood.data.DenominationData;
import sugar.dropfood.data.DenominationNetworkData;

public class DenominationUtil {
    /**
     * Six face values in ascending order, from 10000 to 500000; the order here is the order shown.
     */
    public static List<DenominationData> createDenominationDefaultList() {
        List<DenominationData> list = new ArrayList<>();
        DenominationData data = new DenominationData();
        data.setValue(10000);
        list.add(data);

        data = new DenominationData();
        data.setValue(20000);
        list.add(data);

        data = new DenominationData();
        data.setValue(50000);
        list.add(data);

        data = new DenominationData();
        data.setValue(100000);
        list.add(data);

        data = new DenominationData();
        data.setValue(200000);
        list.add(data);

        data = new DenominationData();
        data.setValue(500000);
        list.add(data);

        return list;
    }

    /**
     * Marks every entry whose value equals value. When no value matches, the list comes back with
     * nothing marked.
     */
    public static List<DenominationData> createDenominationListWithSelectedValue(int value) {
        List<DenominationData> datas = createDenominationDefaultList();

        for(int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getValue().intValue() == value) {
                datas.get(i).setSelected(true);
                datas.set(i, datas.get(i));
            }
        }

        return datas;
    }

    /**
     * Five networks, each enabled, with an icon and an excludeValue string of semicolon-separated
     * numbers. Whatever reads that string decides its meaning.
     */
    public static List<DenominationNetworkData> getDenominationNetworkList() {
        List<DenominationNetworkData> list = new ArrayList<>();

        DenominationNetworkData item = new DenominationNetworkData();
        item.setName("Mobifone");
        item.setShortName("MB");
        item.setNetworkIcon(R.drawable.ic_network_mobiphone);
        item.setEnabled(true);
        item.setExcludeValue("60;1000");
        list.add(item);

        item = new DenominationNetworkData();
        item.setName("Vinaphone");
        item.setShortName("VP");
        item.setNetworkIcon(R.drawable.ic_network_vinaphone);
        item.setEnabled(true);
        item.setExcludeValue("60;1000");
        list.add(item);

        item = new DenominationNetworkData();
        item.setName("Viettel");
        item.setShortName("VT");
        item.setEnabled(true);
        item.setNetworkIcon(R.drawable.ic_network_viettel);
        item.setExcludeValue("60;1000");
        list.add(item);

        item = new DenominationNetworkData();
        item.setName("Vietnamobile");
        item.setShortName("VM");
        item.setNetworkIcon(R.drawable.ic_network_vietnammobie);
        item.setEnabled(true);
        item.setExcludeValue("30;60;1000");
        list.add(item);

        item = new DenominationNetworkData();
        item.setName("Gmobile");
        item.setShortName("BL");
        item.setNetworkIcon(R.drawable.ic_network_gmobie);
        item.setEnabled(true);
        item.setExcludeValue("30;60;300;1000");
        list.add(item);

        return list;
    }

    /**
     * Matches the full name exactly and case-sensitively, not the short code. Returns a fresh
     * instance, or null when no name matches.
     */
    public static DenominationNetworkData getNetworkByName(String pName) {
        for (DenominationNetworkData networkData : getDenominationNetworkList()) {
            if (networkData.getName().equals(pName)) {
                return networkData;
            }
        }

        return null;
    }
}
