/*
 * Keeps game settings in a MIDP record store named "Settings". Records 1, 2 and 5 hold one-byte
 * flags, where 'T' means true and 'F' means false, and records 3 and 4 hold integers written as
 * decimal text. Reads and writes open the store, which creates any missing records, and close it
 * again afterwards. setFlag copies records 1 and 2 into the public musicOn and sfxOn fields, and
 * saveIntPair sets flag 5 before it writes the pair.
 */
package altaren;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

class Settings {

  // Bytes de origen para los valores iniciales de los records.
  private static final byte[] recordIds = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };

  /**
   * Index 0 ('T') is written for true and index 1 ('F') for false, and getFlag compares against
   * index 0.
   */
  private static final byte[] flagBytes = { 'T', 'F' };

  private static RecordStore store = null;

  public static boolean sfxOn = true;

  public static boolean musicOn = true;

  public Settings() {
  }

  // If there's no "Settings" recordstore we create it and populate
  // it with the default values.
  private static void openStore() throws RecordStoreException {
    if (store == null) {
      store = RecordStore.openRecordStore("Settings", true);
    }
    // Record IDs start at 1, so on an empty store these become records 1 and 2, both set to 'T'.
    if (store.getNumRecords() == 0) {
      store.addRecord(flagBytes, 0, 1); // Música activada/desactivada
      store.addRecord(flagBytes, 0, 1); // Sonido activado/desactivado
    }
    // On a new store this adds records 3 and 4 as the raw byte values 3 and 2, not digit
    // characters, and adds record 5 as 'T'.
    if (store.getNumRecords() < 5) {
      store.addRecord(recordIds, 3, 1);
      store.addRecord(recordIds, 2, 1);
      store.addRecord(flagBytes, 0, 1);
    }
  }

  private static void closeStore() throws RecordStoreException {
    if (store != null) {
      store.closeRecordStore();
      store = null;
    }
  }

  /**
   * The fields change only after writeFlag succeeds, and any failure is silently ignored.
   */
  static final void setFlag(int id, boolean value) {
    try {
      writeFlag(id, value);
      if (id == 1) {
        musicOn = value;
      } else if (id == 2) {
        sfxOn = value;
      }
    } catch (Exception e) {
    }
  }

  /**
   * For example, 42 is stored as the two bytes "42".
   */
  static final void saveIntPair(int n1, int n2) {
    try {
      Settings.setFlag(5, true);
      writeBytes(3, intToBytes(n1));
      writeBytes(4, intToBytes(n2));
    } catch (Exception e) {
    }
  }

  /**
   * Any read or parse failure is swallowed, so entries not yet parsed stay 0.
   */
  static int[] loadIntPair() {
    int[] n = new int[2];
    try {
      n[0] = bytesToInt(readBytes(3));
      n[1] = bytesToInt(readBytes(4));
    } catch (Exception e) {
    }
    return n;
  }

  private static void writeFlag(int id, boolean value) throws RecordStoreException {
    openStore();

    // The store is opened before this check, so an invalid id throws while the store is still
    // open.
    if (id != 1 && id != 2 && id != 5) {
      throw new IllegalArgumentException("Settings.set - invalid id: " + id);
    }
    if (value) {
      store.setRecord(id, flagBytes, 0, 1);
    } else {
      store.setRecord(id, flagBytes, 1, 1);
    }

    closeStore();
  }

  private static void writeBytes(int id, byte[] data) throws RecordStoreException {
    openStore();

    if (id != 3 && id != 4) {
      throw new IllegalArgumentException("Settings.set - invalid id: " + id);
    }
    store.setRecord(id, data, 0, data.length);

    closeStore();
  }

  // Si el record no tiene exactamente un byte, el flag se lee como falso.
  public static boolean getFlag(int id) throws RecordStoreException {
    openStore();
    boolean value = false;
    if (id != 1 && id != 2 && id != 5) {
      closeStore();
      throw new IllegalArgumentException("Settings.get - invalid id: " + id);
    }
    byte[] data = store.getRecord(id);
    if (data != null && data.length == 1) {
      value = (data[0] == flagBytes[0]);
    }
    closeStore();
    return value;
  }

  public static byte[] readBytes(int id) throws RecordStoreException {
    // Valores por defecto.
    byte[] data = new byte[] { '1', '2', '3' };

    openStore();

    if (id != 3 && id != 4) {
      closeStore();
      throw new IllegalArgumentException("Settings.get - invalid id: " + id);
    }
    byte[] readData = store.getRecord(id);
    // Si el record está vacío se conservan los valores por defecto.
    if (readData != null && readData.length >= 1) {
      data = readData;
    }

    closeStore();

    return data;
  }

  // Auxiliares
  private static byte[] intToBytes(int n) {
    // Uses the platform default encoding, matching bytesToInt.
    return Integer.toString(n).getBytes();
  }

  private static int bytesToInt(byte[] data) {
    return Integer.parseInt(new String(data));
  }

}
