/*
 * Groups three enums, each pairing its constants with fixed values read through getters.
 */
package com.mq.zaldevel.util;

public final class Enums {

    public enum RegisterAction {
        /**
         * Codes equal the declaration order, 0 and 1, but are stored explicitly, so reordering the
         * constants leaves them unchanged.
         */
        Register(0), UnRegister(1);

        private int code;

        RegisterAction(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum ServiceCommand {

        /**
         * Each constant carries a fixed uppercase command string, returned by getCode.
         */
        MuaSo("BUY_ISDN"),
        DoiSo("CHANGE_ISDN"),
        KhoiPhucSo("RESTORE_ISDN"),
        DoiSim("CHANGE_SIM"),
        KhoaChieuGoiDi("BLOCK_GOING_CALL"),
        ChuyenTien("TRANSFER_MONEY"),
        UngTien("AIR_TIME"),
        Airtime("AIRTIME"),
        AirtimeData("AIRTIMEDATA");

        String code;

        ServiceCommand(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    public enum LocationType {
        /**
         * Each location type carries a key string and a method-name string, read with getKey and
         * getWsMethod.
         */
        Province("KEY_PROVINCE", "wsGetProvinces"), District("KEY_DISTRICT", "wsGetDistricts");

        private String key, wsMethod;

        LocationType(String s, String s2) {
            key = s;
            wsMethod = s2;
        }

        public String getKey() {
            return key;
        }

        public String getWsMethod() {
            return wsMethod;
        }
    }
}
