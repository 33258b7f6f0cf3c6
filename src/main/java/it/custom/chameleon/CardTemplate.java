/*
 * Holds one card layout: a type fixed at construction, a single template string and an ordered
 * list of model strings. The two setters return this, so a template can be built in one chained
 * expression.
 */
package it.custom.chameleon;

import java.util.ArrayList;

public class CardTemplate
{
    public enum CardTemplateType
    {
        CARD_RECEIPT,
        CARD_MARKER;
    }

    private final CardTemplateType cardType;
    /**
     * Stays null until setCardTemplateBuffer is called, so readers must allow for a missing
     * template.
     */
    private String cardTemplateBuffer = null;
    private final ArrayList<String> cardModelBufferList = new ArrayList<>();

    public CardTemplate(final CardTemplateType cardType)
    {
        this.cardType = cardType;
    }

    public CardTemplate setCardTemplateBuffer(final String cardTemplateBuffer)
    {
        this.cardTemplateBuffer = cardTemplateBuffer;
        return this;
    }

    public CardTemplate addCardModelBuffer(final String cardModelBuffer)
    {
        cardModelBufferList.add(cardModelBuffer);
        return this;
    }

    public String getCardTemplateBuffer()
    {
        return this.cardTemplateBuffer;
    }

    /**
     * Returns the live list itself, so changes the caller makes show up in this template.
     */
    public ArrayList<String> getCardModelBufferList()
    {
        return this.cardModelBufferList;
    }

    public CardTemplateType getCardType() { return this.cardType; }
}
