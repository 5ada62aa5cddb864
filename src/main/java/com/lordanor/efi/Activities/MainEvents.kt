package com.lordanor.efi.Activities

/**
 * Implemented by screens that can be told to advance to the next page.
 */
interface MainEvents {

    /**
     * Dispara el evento que solicita ir a la siguiente página
     */
    fun NextPage()

}
