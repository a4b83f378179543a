/*
 * Groups the seven first-line houses into one landscape part. It creates them in order with
 * density 225, adds each as a child and keeps each in a public field so other code can reach a
 * house's door or rooms.
 */
package landscape.firstlinehouses;

import yo.lib.gl.stage.landscape.LandscapePart;

public class FirstLineHouses extends LandscapePart {

    public FirstLineHouses() {
        // Each assignment happens inside the addChild call, so a field is set at the moment its
        // house is added.
        addChild(firstHouse = new FirstLineHouse1("first_line_house_1", 225));
        addChild(secondHouse = new FirstLineHouse2("first_line_house_2", 225));
        addChild(thirdHouse = new FirstLineHouse3("first_line_house_3", 225));
        addChild(fourthHouse = new FirstLineHouse4("first_line_house_4", 225));
        addChild(fifthHouse = new FirstLineHouse5("first_line_house_5", 225));
        addChild(sixthHouse = new FirstLineHouse6("first_line_house_6", 225));
        addChild(seventhHouse = new FirstLineHouse7("first_line_house_7", 225));
    }

    /**
     * These fields have no initializers, so nothing overwrites the references the constructor
     * stored.
     */
    public FirstLineHouse1 firstHouse;
    public FirstLineHouse2 secondHouse;
    public FirstLineHouse3 thirdHouse;
    public FirstLineHouse4 fourthHouse;
    public FirstLineHouse5 fifthHouse;
    public FirstLineHouse6 sixthHouse;
    public FirstLineHouse7 seventhHouse;

}
