package com.fenlerix.blecontrol.ble;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * How a write request sends its value: cut into packages of packageSize bytes (0: MTU - 3),
 * written with writeType, packageWriteDelayMillis apart (each after its answer when
 * waitWriteResult); the queue goes on requestWriteDelayMillis after the last package.
 */
public class WriteOptions {
    final int packageSize;
    final int packageWriteDelayMillis;
    final int requestWriteDelayMillis;
    final boolean waitWriteResult;
    final int writeType;

    private WriteOptions(Builder b) {
        packageSize = b.packageSize;
        packageWriteDelayMillis = b.packageWriteDelayMillis;
        requestWriteDelayMillis = b.requestWriteDelayMillis;
        waitWriteResult = b.waitWriteResult;
        writeType = b.writeType;
    }

    public static class Builder {
        private int packageSize;
        private int packageWriteDelayMillis;
        private int requestWriteDelayMillis;
        private boolean waitWriteResult = true;
        private int writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;

        public Builder setPackageSize(int packageSize) {
            this.packageSize = packageSize;
            return this;
        }

        public Builder setPackageWriteDelayMillis(int packageWriteDelayMillis) {
            this.packageWriteDelayMillis = packageWriteDelayMillis;
            return this;
        }

        public Builder setRequestWriteDelayMillis(int requestWriteDelayMillis) {
            this.requestWriteDelayMillis = requestWriteDelayMillis;
            return this;
        }

        public Builder setWaitWriteResult(boolean waitWriteResult) {
            this.waitWriteResult = waitWriteResult;
            return this;
        }

        /** BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, _NO_RESPONSE or _SIGNED. */
        public Builder setWriteType(int writeType) {
            this.writeType = writeType;
            return this;
        }

        public WriteOptions build() {
            return new WriteOptions(this);
        }
    }
}
