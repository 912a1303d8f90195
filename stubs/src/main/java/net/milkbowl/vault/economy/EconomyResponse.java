// Stand-in for Vault's EconomyResponse (no registry here serves Vault).
package net.milkbowl.vault.economy;

public class EconomyResponse
{
    private final boolean success;
    public final String errorMessage;
    
    /**
     * Vault's constructor also takes amount, balance and type.
     */
    public EconomyResponse(boolean success, String errorMessage)
    {
        this.success = success;
        this.errorMessage = errorMessage;
    }
    
    public boolean transactionSuccess()
    {
        return success;
    }
}
