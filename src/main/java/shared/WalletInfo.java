package shared;

/** The player's coin account: flags (bit 4: the first-recharge offer was used) and that offer's bonus. */
public class WalletInfo {
    public long flags;
    public long coins;
    public int firstRechargeBonus;
}
