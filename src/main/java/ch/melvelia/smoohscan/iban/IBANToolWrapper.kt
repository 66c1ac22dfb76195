/*
 * Turns an account number and bank identifier into an IBAN through ibantool's IBANConvert, and
 * reports whether a cutoff date, parsed once when the object initializes, has passed. A failed
 * parse makes isExpired always return true, and a null input makes calcIBAN return an empty
 * string.
 */
package ch.melvelia.smoohscan.iban

import ch.sic.ibantool.Main

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Wrapper for ibantool for calc iban number
 */
public object IBANToolWrapper {
    private val expiredDateString = "31.07.2024"
    private var expireDate: Date? = null

    init {
        val formatter = SimpleDateFormat("dd.MM.yyyy")
        try {
            expireDate = formatter.parse(expiredDateString)
        }
        catch (pe : ParseException){
            expireDate = null
        }
    }

    fun isExpired(): Boolean {
        val d = Date()
        return expireDate == null || d.after(expireDate)
    }

    fun calcIBAN(konto: String?, bank: String?): String {
        // Each call builds its own Main, so no converter state is shared between calls.
        val ibanClass = Main()
        if (konto != null && bank != null) {
            val iban = ibanClass.IBANConvert(
                StringBuffer(konto),
                StringBuffer(bank)
            )
            return iban.Iban.toString()
        }
        else{
            return ""
        }
    }
}
