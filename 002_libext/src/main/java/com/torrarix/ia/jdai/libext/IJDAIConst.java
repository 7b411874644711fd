/*
 * Holds the integer constants shared across JDAI: device error codes, extension error codes, and
 * bit values for device types and subtypes. The class has no methods or state. Callers compare
 * returned codes against these names and test or combine the type and subtype bits.
 */
package com.torrarix.ia.jdai.libext;

/**
 * Clase con las constantes de uso en JDAI. <p>
 * Se definen los codigos de error JDAI y los tipos y subtipos de dispositivos JDAI.
 */
public class IJDAIConst {

    // ---------- JDAI errors ---------------
    public final static int JDAI_DEV_OK = 0;
    public final static int JDAI_DEV_ERROR_TIMEOUT = 3;
    public final static int JDAI_DEV_ERROR_WRONG_OPERATION = 4;
    public final static int JDAI_DEV_ERROR_WRONG_JDAI_DEVICE_NAME = 5;
    public final static int JDAI_DEV_ERROR_DEVICE_NOT_CONFIGURED = 6;
    public final static int JDAI_DEV_ERROR_CANT_SIMULATE_FUNCTION = 7;
    public final static int JDAI_DEV_ERROR_JXFSUNSUPORTEDOPERATION = 8;
    public final static int JDAI_DEV_ERROR_DEVICE_DRIVER_WRONG = 8;
    public final static int JDAI_DEV_ERROR_MISSING_PARAMETER = 9;
    public final static int JDAI_DEV_ERROR_WRONG_PARAMETER = 10;
    public final static int JDAI_DEV_ERROR_WRONG_SPEC_DEVNAME = 12;
    public final static int JDAI_ERROR_DEVICE_BUSY = 13;
    public final static int JDAI_ERROR_DEVICE_DISABLED = 14;
    public final static int JDAI_DEV_ERROR_OPERATION_CANCELLED = 16;
    public final static int JDAI_DEV_ERROR_DEVICEIMPLCLASS = 30;
    public final static int JDAI_DEV_ERROR_JAVAEXCEPTION = 31;
    
    // ---------- Errores de JDAI extensiones (deben tener valor>100) --------------
    public final static int JDAI_DEV_ERROR_DEPOSIT_CASHINSTART_REQUIRED = 102;
    
    /**
     * These codes, like the extension code above, lie above 100, outside the 0–31 range of the
     * base error codes.
     */
    public final static int JDAI_DEV_ERROR_DEVICE_DISCONECTED = 1011;
    public final static int JDAI_DEV_ERROR_DEVICE_OPERATION_FAILURE = 1015;
    
    // --------- Tipos de Dispositivos JDAI ---------------
    public final static int JDAI_DEV_TYPE_UNDEFINED = 0x00;
    /**
     * Each type is a single distinct bit, so types can be OR-ed into one mask: CARD | CASH gives
     * 0x06. UNDEFINED (0) sets no bit.
     */
    public final static int JDAI_DEV_TYPE_ALARM = 0x01;
    public final static int JDAI_DEV_TYPE_CARD = 0x02;
    public final static int JDAI_DEV_TYPE_CASH = 0x04;
    public final static int JDAI_DEV_TYPE_CHECK = 0x08;
    public final static int JDAI_DEV_TYPE_PRINTER = 0x10;
    public final static int JDAI_DEV_TYPE_TPV  = 0x20;

    /**
     * Subtype numbers reuse the type values, so a bare 0x02 cannot tell CARD from CASH_RECYCLER.
     */
    public final static int JDAI_DEV_SUBTYPE_CASH_DISPENSER = 0x01;
    public final static int JDAI_DEV_SUBTYPE_CASH_RECYCLER  = 0x02;
    public final static int JDAI_DEV_SUBTYPE_CASH_DEPOSIT   = 0x04;

    /**
     * Printer and TPV subtypes continue the bit sequence after the cash subtypes, so all six
     * subtype bits are distinct.
     */
    public final static int JDAI_DEV_SUBTYPE_PRINTER_PRINTER    = 0x08;
    public final static int JDAI_DEV_SUBTYPE_PRINTER_PASSBOOK   = 0x10;  // passbook printer
    public final static int JDAI_DEV_SUBTYPE_TPV_ISBAN          = 0x20;
    
    }
